/*
 * Runs the photo-frame editing screen: the photo in Glob.bmp is drawn in a SandboxView inside
 * ivrotate, under the frame image chosen by Glob.frame_pos, and the user can filter it, change
 * brightness and opacity, pick and crop a new photo, or pass the rendered result on. A filter tap
 * sets the effect field and starts LoadImage, which builds the filtered bitmap in the background
 * and swaps in a new SandboxView. Picking a photo is two steps: request 1 copies the chosen image
 * to mFileTemp, and request 2 returns from CropImage, after which mFileTemp is decoded into
 * Glob.bmp. Data passes to and from other screens through static Glob fields. Most tool actions
 * first check the interstitial ad, and if one is loaded they show it and skip the action for that
 * tap.
 */
package com.zenmerix.zombiephotoframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenmerix.myutils.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Add_Effect extends Activity
{
	/**
	 * Current SandboxView in ivrotate; it is replaced, not updated, whenever a new bitmap arrives
	 * from a filter or a crop.
	 */
	SandboxView view;
	HorizontalListView scrol_effect,scrol_Frame,scrolbrpghtness;
	ImageView gallery,ivhome_second,ivback_second,effect_image,mainfram;
	RelativeLayout rlsave,ivrotate;
	/**
	 * bp holds the output of LoadImage's filter switch; bitmap holds the decoded crop result.
	 */
	Bitmap bitmap,bp;
	/**
	 * Effect key written by the effect click handler and read by LoadImage on its background
	 * thread.
	 */
	String effect;
					
	/**
	 * Target of the picked image copy, and the file the crop result is decoded from in
	 * onActivityResult.
	 */
	File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	SeekBar skbrightness,sopacity;
	
	Animation in, out;
	LinearLayout llbright,llopacity;
	/**
	 * Each flag is 1 while its panel is open. Opening a panel resets the other flags to 0. All
	 * start at 0, as int fields default to 0 even without an initializer.
	 */
	int effectPanelOpen, framePanelOpen, brightnessPanelOpen, opacityPanelOpen=0;
	/**
	 * Opacity from 0 to 1, computed from sopacity's progress.
	 */
	float alpha;
	private InterstitialAd mInterstitialAd;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_effect);
		
		// Ads are initialized before the interstitial is created; it is only loaded when online,
		// so offline isLoaded stays false and every tool action runs directly.
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        if (Glob.isOnline(Add_Effect.this)) 
        {
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() 
            {
                @Override 
                public void onAdClosed() 
                {
                }
                
                @Override
                public void onAdLoaded() 
                {
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) 
                {
                }
            });
        }
		
		ivrotate = (RelativeLayout) findViewById(R.id.ivrotate); 
		rlsave = (RelativeLayout)findViewById(R.id.rlsave); 
		mainfram = (ImageView)findViewById(R.id.mainfram);
		effect_image=(ImageView)findViewById(R.id.imageeffect);
		ivhome_second=(ImageView)findViewById(R.id.ivhome_second);
		ivback_second=(ImageView)findViewById(R.id.ivback_second);
		gallery=(ImageView)findViewById(R.id.gallery);
		
		in=AnimationUtils.loadAnimation(this, R.anim.in);
		out=AnimationUtils.loadAnimation(this, R.anim.out);
		
        scrol_effect = (HorizontalListView) findViewById(R.id.scrol_effect);
        scrol_Frame = (HorizontalListView) findViewById(R.id.scrol_Frame);
        scrolbrpghtness = (HorizontalListView) findViewById(R.id.scrolbrpghtness);
    
		skbrightness = (SeekBar) findViewById(R.id.skbar);
		llbright=(LinearLayout)findViewById(R.id.llskbar);
		llopacity = (LinearLayout)findViewById(R.id.ll123);
		sopacity = (SeekBar)findViewById(R.id.seekBar1);
		
		// Reset on entry; the effect click handler sets it to 1 once a filter is applied.
		Glob.count_effect=0;
		
		 mainfram.setImageResource(Glob.frame[Glob.frame_pos]);
		 
		// The first SandboxView shows Glob.bmp as this screen receives it.
		view=new SandboxView(this,Glob.bmp);
		ivrotate.addView(view);
		
	
		// Finishes this screen, then reopens CropImage with CLEAR_TOP, so no activity above it
		// stays on the back stack.
		ivback_second.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				try
				{ 
					Intent i=new Intent(getApplicationContext(),CropImage.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					finish();					
					startActivity(i);	
					
				}
				catch(OutOfMemoryError e)
				{ 
					Log.d("Exception", e.toString());
				}
				catch(Exception e)
				{
					Log.d("Exception", e.toString());
				}
			}
		});
		
		gallery.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("ShowToast") 
			public void onClick(View v) 
			{
				try
				{	
					Toast.makeText(getApplicationContext(), "Click", Toast.LENGTH_SHORT);
					// Glob.bmp keeps the current photo until a crop result replaces it, so a
					// cancelled pick or crop leaves it as it was.
			        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			        photoPickerIntent.setType("image/*");
			        // Request code 1 is matched in onActivityResult, which copies the image and
			        // starts cropping.
			        startActivityForResult(photoPickerIntent, 1);
				}
				catch(Exception e)
				{
					Log.d("Exception", e.toString());
				}
			}
		});
		
		scrol_effect.setAdapter(new Effect_Adapter(this));
		// Positions 0 to 10 each set one effect key and start a LoadImage from Glob.bmp. A higher
		// position does nothing beyond setting count_effect. A tap that shows an ad applies no
		// effect.
		scrol_effect.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (mInterstitialAd.isLoaded()) 
	            {
	                mInterstitialAd.show();
	            }
	            else 
	            {
	                
	            	Glob.count_effect=1;
	            	
					if(position==0)
					{
						effect="none"; 
						new LoadImage().execute(Glob.bmp);
					}
					
					else if(position==1)
					{
						effect="britness";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==2)
					{
						effect="contras";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==3) 
					{ 
						effect="invert";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==4)
					{ 
						effect="cyan";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==5)
					{
						effect="yellow";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==6)
					{
						effect="boost";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==7)
					{
						effect="colorfilter";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==8)
					{
						effect="flea";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==9)
					{
						effect="depth32";
						new LoadImage().execute(Glob.bmp);
					}
					else if(position==10)
					{
						effect="tint";
						new LoadImage().execute(Glob.bmp);
					}
	            }	
			}}); 
		 
		skbrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{ 
			
			public void onStopTrackingTouch(SeekBar seekBar) 
			{}
			
			public void onStartTrackingTouch(SeekBar seekBar) 
			{}
			
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				if (mInterstitialAd.isLoaded()) 
	            {
	                mInterstitialAd.show();
	            }
	            else 
	            {
					// Shifts progress down by 255 to give a signed brightness offset: progress 300
					// gives 45, progress 255 gives 0, and progress 0 gives -255.
					int progressB=(progress-255);
					try{
					view.setBrightProgress(progressB); 
					ivrotate.setVisibility(View.VISIBLE);
						}
					catch(Exception e){
						e.printStackTrace();
					}
	            }
				
						
			}
		});
		
		// The temp file goes on external storage when it is mounted and in the app's private files
		// dir otherwise.
		final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } 
        else 
        {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        
        // Both calls run before the listener is attached, so the progress ends at 50 without
        // changing the view's alpha.
        sopacity.setProgress(sopacity.getMax());
        sopacity.setProgress(50);
        sopacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@SuppressLint("NewApi") 
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (mInterstitialAd.isLoaded()) 
	            {
	                mInterstitialAd.show();
	            }
	            else 
	            {
	            	try
					{
						 // Alpha is progress as a fraction of the bar's max; with a max of 100,
						 // progress 50 gives 0.5.
						 alpha =(float)(progress)/seekBar.getMax();
						 view.setAlpha(alpha); 
					}
					catch(Exception e)
					{
						e.printStackTrace();  
					}	
	            }
			}
		});
	}
	
	 
	
	// Toggles the tool panels; opening one hides the others.
	public void onclickhandler(View v) throws Exception
	{
		// Dispatches on the clicked view's id. The effect, brightness and opacity cases toggle
		// their own panel and hide the rest.
		switch (v.getId()) 
		{
		case R.id.iveffectallery: try
			{
			
			if (mInterstitialAd.isLoaded()) 
            {
                mInterstitialAd.show();
            }
            else 
            {
                
            	// First tap shows the effect strip and hides the brightness, opacity and frame
            	// panels; a second tap hides it again.
            	if(effectPanelOpen==0) 
        		{
        			scrol_effect.startAnimation(out);
        			scrol_effect.setVisibility(View.VISIBLE);
        			llbright.setVisibility(View.GONE);
        			llopacity.setVisibility(View.GONE);
        			scrol_Frame.setVisibility(View.GONE);
        			effectPanelOpen=1;
        			framePanelOpen=0;
        			brightnessPanelOpen=0;
        			opacityPanelOpen=0;
        		}
        		else if(effectPanelOpen==1)
        		{
        			effectPanelOpen=0;
        			scrol_effect.startAnimation(in);
        			
        			scrol_effect.setVisibility(View.GONE);
        			llbright.setVisibility(View.GONE);
        			llopacity.setVisibility(View.GONE);
        			scrol_Frame.setVisibility(View.GONE);
        			// The last call wins, so a closed effect strip ends INVISIBLE and still takes
        			// up its layout space, unlike the other closed panels, which end GONE.
        			scrol_effect.setVisibility(View.INVISIBLE);
        		}
            }
			
				
			}catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}  
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		case R.id.ivbrightness: try
		{			
			if (mInterstitialAd.isLoaded()) 
            {
                mInterstitialAd.show();
            }
            else 
            {
            	            
				if(brightnessPanelOpen==0) 
				{
					brightnessPanelOpen=1;
					framePanelOpen=0;
					effectPanelOpen=0;
					opacityPanelOpen=0;
					llbright.startAnimation(out);
					
					llbright.setVisibility(View.VISIBLE);
					scrol_Frame.setVisibility(View.GONE);
					llopacity.setVisibility(View.GONE);
					scrol_effect.setVisibility(View.GONE);
								
				}
				else if(brightnessPanelOpen==1)
				{
					brightnessPanelOpen=0;
					llbright.startAnimation(in);
					// INVISIBLE is overridden by the GONE on the next call, so a closed brightness
					// panel takes no space.
					llbright.setVisibility(View.INVISIBLE);
					
					llbright.setVisibility(View.GONE);
					scrol_Frame.setVisibility(View.GONE);
					llopacity.setVisibility(View.GONE);
					scrol_effect.setVisibility(View.GONE);
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		
			break; 
		// Works like the brightness case, but for the opacity panel.
		case R.id.ivopacity:
			 
			if (mInterstitialAd.isLoaded()) 
	        {
	            mInterstitialAd.show();
	        }
	        else 
	        {
	                
		         	if(opacityPanelOpen==0) 
					{
						opacityPanelOpen=1;
						framePanelOpen=0;
						brightnessPanelOpen=0;
						effectPanelOpen=0;
						llopacity.startAnimation(out);
						
						llopacity.setVisibility(View.VISIBLE);
						scrol_Frame.setVisibility(View.GONE);
						llbright.setVisibility(View.GONE);
						scrol_effect.setVisibility(View.GONE);
					}
					else if(opacityPanelOpen==1)
					{
						opacityPanelOpen=0;
						llopacity.startAnimation(in);
						llopacity.setVisibility(View.INVISIBLE);
						
						scrol_Frame.setVisibility(View.GONE);
						llopacity.setVisibility(View.GONE);
						llbright.setVisibility(View.GONE);
						scrol_effect.setVisibility(View.GONE);
					}
	        }
			
			break;
		case R.id.ivframegallery1 :  
			
			// Opens the frame picker with no ad check.
			Intent i=new Intent(getApplicationContext(), ViewPager_Activity.class);
			startActivity(i);
			
			break;  
		// Captures the photo and frame together as drawn in rlsave, stores the copy in Glob.bmp
		// and opens Final_activity.
		case R.id.framedone:
			
			
			if (mInterstitialAd.isLoaded()) 
            {
                mInterstitialAd.show();
            }
            else 
            {
                
            	try
    			{
    				// The drawing cache captures rlsave as rendered, including the photo and
    				// frame. A copy is handed on through Glob.bmp, as the view reuses and recycles
    				// its cache.
    				rlsave.setDrawingCacheEnabled(true);
    				Bitmap bitmap=Bitmap.createBitmap(rlsave.getDrawingCache());
    				
    				Intent i1=new Intent(getApplicationContext(),Final_activity.class);
    				Glob.bmp=bitmap;
    				startActivity(i1);
    			}
    			catch(Exception e)
    			{
    				
    				e.printStackTrace();
    			}
            }
			
			
			break;
		} 
	}
	
	/**
	 * Supplies a fixed 130 by 130 thumbnail for each effect in the horizontal effect strip.
	 */
	public class Effect_Adapter extends BaseAdapter 
	{
		private Context mContext; 
		 
		public Effect_Adapter(Context c) 
		{
			mContext = c;
		} 
		public int getCount() 
		{
			// One thumbnail per entry in Glob.effect_thumbs; the click handler maps positions 0 to 10
			// to effects.
			return Glob.effect_thumbs.length;
		}
		public Object getItem(int position) 
		{
			// The position itself serves as item and id, since click handling uses only the
			// position.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int index, View view, ViewGroup viewGroup) 
		{					
			ImageView imageView = null;
			try
			{
				imageView = new ImageView(mContext);
				imageView.setImageResource(Glob.effect_thumbs[index]);
				imageView.setLayoutParams(new Gallery.LayoutParams(130, 130));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			catch(OutOfMemoryError e)
			{
				Log.v("error", e.toString());
				imageView = null;
			}					
			return imageView;
		} 
	}
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled pick or crop changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
	{
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        
        if(resultCode == Activity.RESULT_OK)
        {
			if (requestCode == 1) 
			{
				
				try
				{
	                // The picked content is copied to mFileTemp first, so CropImage can be given a
	                // plain file path.
	                InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
	                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
	                copyStream(inputStream, fileOutputStream);
	                fileOutputStream.close();
	                if(inputStream!=null)
	                inputStream.close();
	                startCropImage(this, mFileTemp);
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			} 
			else if (requestCode == 2) 
			{	
				try{
					
	                // A non-null "image-path" extra is the only check. The bitmap is read back
	                // from mFileTemp, not from that path.
	                String path = imageReturnedIntent.getStringExtra("image-path");
	                if (path != null) 
	                {
	                	bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
	        			Glob.bmp=bitmap;
	        			// The old SandboxView is removed first, so ivrotate holds a single photo
	        			// view.
	        			ivrotate.removeAllViews();
	        			view=new SandboxView(this,Glob.bmp);
	        			ivrotate.addView(view);
	                }
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
        }
	} 
	
	/**
	 * Runs the chosen filter off the UI thread, then swaps in a SandboxView with the result.
	 */
	private class LoadImage extends AsyncTask<Bitmap, String, Bitmap> 
	{
		ProgressDialog pDialog;
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
	        pDialog = new ProgressDialog(Add_Effect.this);
	        pDialog.setMessage("Loading Image ....");
	        pDialog.show();
	        pDialog.setCancelable(false);
	    }
		
		@Override
		protected Bitmap doInBackground(Bitmap... args)
	    { 
			try
			{
				// Reads the shared field effect, which the click handler sets before it starts the
				// task, so args is not read. Every filter starts from Glob.bmp.
				switch (effect) 
				{
					case "none":
						bp=Glob.bmp;
						break;
					case "britness":
						bp=ApplyFilter.applyBrightnessEffect(Glob.bmp, 80);
						break;
					case "contras":
						bp=ApplyFilter.applyContrastEffect(Glob.bmp, 10);
						break;
					case "invert":
						bp=ApplyFilter.applyInvertEffect(Glob.bmp);
						break;
					case "cyan":
						bp=ApplyFilter.applyShadingFilter(Glob.bmp, Color.CYAN);
						break;
					case "yellow":
						bp=ApplyFilter.applyShadingFilter(Glob.bmp, Color.YELLOW);
						break;
					case "boost":
						bp=ApplyFilter.applyBoostEffect(Glob.bmp, 1, 40);
						break;
					case "colorfilter":
						bp=ApplyFilter.applyColorFilterEffect(Glob.bmp, 255, 0, 0);
						break;
					case "flea":
						bp=ApplyFilter.applyFleaEffect(Glob.bmp);
						break;
					case "depth32":
						bp=ApplyFilter.applyDecreaseColorDepthEffect(Glob.bmp, 32);
						break;
					case "tint":
						bp=ApplyFilter.applyTintEffect(Glob.bmp, 100);
						break;
					
				}
			} catch (Exception e)
	        {
				e.printStackTrace();
				bp=null;
	        }
			// If a filter throws, null is returned, which leads to the error toast.
			return bp;
		}
		
		@Override 
		protected void onPostExecute(Bitmap image) 
		{ 
			// The activity may be destroyed by the time the filter finishes; then no views are
			// touched.
			if (isDestroyed()) return;
	        if(image != null)
	        {
	        	ivrotate.removeAllViews();
			 
			 	// The filtered image goes only into the new view, and Glob.bmp stays the same, so
			 	// a second effect replaces the first instead of stacking on it.
			 	view=new SandboxView(Add_Effect.this,image); 
				ivrotate.addView(view);
				pDialog.dismiss();
				 
	        }
	        else
	        {
	            pDialog.dismiss();
	            Toast.makeText(Add_Effect.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
	             
	        }
	    }
	}
	
	/**
	 * Starts CropImage on the given file with scale on and both aspect values 0. The result comes
	 * back under request code 2.
	 */
	static void startCropImage(Activity activity, File file) 
	{	
        Intent intent = new Intent(activity, CropImage.class); 
        intent.putExtra("image-path", file.getPath()); 
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
           
        activity.startActivityForResult(intent, 2);
    } 
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException 
	{
	    byte[] buffer = new byte[1024]; 
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1) 
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
	/**
	 * Builds a default ad request. Since the method is private and called only from onCreate when
	 * online, each screen instance loads at most one interstitial.
	 */
	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
	
}
