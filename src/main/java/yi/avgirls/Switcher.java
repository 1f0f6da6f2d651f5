/*
 * Displays the images listed for one id, the "id" Intent extra, as a large ImageSwitcher picture
 * above a Gallery strip. onCreate fills imageNames before attaching the adapter, then wires the
 * switcher, the Gallery and the More button. Gallery selection drives the large picture through
 * onItemSelected, while swipes on the switcher only move pictureIndex and the Gallery selection.
 * Drawables come from one AsyncImageLoader: whatever it returns at once is shown, and a later load
 * is set into the same ImageView by callback.
 */
package yi.avgirls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one image large in an ImageSwitcher above a Gallery strip. Swipes on the large image and
 * gallery selection stay in step through pictureIndex, an index into imageNames.
 */
public class Switcher extends Activity 
								implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, View.OnTouchListener{
	
	  /**
	   * Passed to every DataLoader and AsyncImageLoader call in this class to pick the image set;
	   * onCreate sets it from the "id" extra.
	   */
	  private String pathid="";
	  private ImageSwitcher imageSwitcher;

	  private Gallery gallery;
	  /**
	   * X positions of the last press and release on the switcher, compared in onTouch to detect a
	   * swipe.
	   */
	  private float touchDownX;
     private float touchUpX;
     /**
      * Position in imageNames, 0 until onItemSelected or a swipe sets it.
      */
     private int pictureIndex;
     
     private Button btnMore;
     
     /**
      * Shared by the Gallery thumbnails and the large picture.
      */
     private AsyncImageLoader imageLoader = new AsyncImageLoader();
     
     /**
      * ImageAdapter reads this field on each call, so it sees a replaced list and, after
      * notifyDataSetChanged, appended names.
      */
     private List<String> imageNames = new ArrayList<String>();
  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	       super.onCreate(savedInstanceState);
	       // Window features must be requested before setContentView, or Android throws.
	       requestWindowFeature(Window.FEATURE_NO_TITLE);   
	       setContentView(R.layout.switcher);	 
	         
	       pathid = getIntent().getStringExtra("id");
	       
	       
	       // Must run before the Gallery adapter is set, because the adapter's count and views
	       // read imageNames.
	       LoadImages();
	       
	       imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
	      imageSwitcher.setFactory(this);
	      gallery = (Gallery) findViewById(R.id.gallery);
	      gallery.setAdapter(new ImageAdapter(this));
	      gallery.setOnItemSelectedListener(this);
	      
	      imageSwitcher.setOnTouchListener(this);
	      
	      btnMore=(Button) findViewById(R.id.btnMore);
	      btnMore.setOnClickListener(new btnMoreClick());
          // Returning false leaves the touch unconsumed, so the click listener still fires after
          // the white pressed highlight.
          btnMore.setOnTouchListener(new View.OnTouchListener() {
	           
	           @Override
	           public boolean onTouch(View v, MotionEvent event) {
	                
	                if ( event.getAction() == MotionEvent.ACTION_DOWN )
	                     v.setBackgroundColor( Color.WHITE );
	                else if ( event.getAction() == MotionEvent.ACTION_UP )
	                     v.setBackgroundColor( Color.TRANSPARENT );
	                
	                return false;
	           }
	      });
	      

	  }   
	  
	  /**
	   * Consuming ACTION_DOWN makes the switcher deliver the matching ACTION_UP here. A horizontal
	   * move over 100 pixels is a swipe: pressing at x=300 and releasing at x=450 gives 150, so
	   * the previous image is chosen. Smaller moves keep pictureIndex but still reselect it in the
	   * Gallery.
	   */
	  public boolean onTouch(View v, MotionEvent event) {	
		   
		  boolean flag = false;
		  
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {  
			  touchDownX = event.getX();
			  flag=true;
			  
		  }  
		  else if (event.getAction() == MotionEvent.ACTION_UP) {  
	             touchUpX = event.getX();
	             
	             if (touchUpX - touchDownX > 100) {  
	                  // Wraps backward: with five names, index 0 becomes 4.
	                  pictureIndex = pictureIndex==0?imageNames.size()-1:pictureIndex-1;
	                  
	                  imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
	                               this, R.anim.slide_in_left));
	                  imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
	                               this, R.anim.slide_out_right));

	             } else if (touchDownX - touchUpX > 100) {  
	            	 
	                  // Wraps forward: with five names, index 4 becomes 0.
	                  pictureIndex = pictureIndex==imageNames.size()-1?0:pictureIndex+1;
	                  
	                  imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
	                               this, R.anim.slide_in_right));
	                  imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
	                               this, R.anim.slide_out_left));
	             }
	             
	             // The large picture is not set here; it changes when the Gallery reports the new
	             // selection to onItemSelected, which then plays the animations chosen above.
	             gallery.setSelection(pictureIndex, true);
	             
	             flag=true;
		  }
		  
		  return flag;
	  }



	  /**
	   * The ImageSwitcher calls this for each child view it alternates between; each view fills
	   * the switcher on black.
	   */
	  public View makeView() {
	       ImageView i = new ImageView(this);
	       i.setBackgroundColor(Color.BLACK);
	       i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	       i.setLayoutParams(new FrameLayout.LayoutParams(
	                  FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	       return i;
	  }
	  
     public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
    }


	  /**
	   * getItem and getItemId both return the position itself.
	   */
	  public class ImageAdapter extends BaseAdapter {
	
	       public ImageAdapter(Context c) {
	            mContext = c;
	       }
       
	       public int getCount() {
	            return imageNames.size();
	       }
	
	       public Object getItem(int position) {
	            return position;
	       }
	
	       public long getItemId(int position) {
	            return position;
	       }
	
	       /**
	        * A new ImageView is built on every call and convertView is not reused; since this view
	        * is handed to getDrawable, a thumbnail that loads later is set into it by the
	        * callback.
	        */
	       public View getView(int position, View convertView, ViewGroup parent) {
	            ImageView i = new ImageView(mContext);
	
	        	Drawable img = getDrawable(imageNames.get(position),i);
	            i.setImageDrawable(img);
	                    
	        	 
	            i.setAdjustViewBounds(true);     // set the ImageView bounds to match the Drawable's dimensions
	             i.setLayoutParams(new Gallery.LayoutParams( Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));
	             i.setScaleType(ImageView.ScaleType.FIT_CENTER); 	
	             i.setBackgroundColor(Color.LTGRAY);
	             
	             return i;  	
	       }
	
	       private Context mContext;

	
	  }	

	  /**
	   * Keeping pictureIndex equal to the selection makes a following swipe step from the image
	   * picked in the Gallery.
	   */
	  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	       pictureIndex = position;
	       // The view that setImageDrawable fills is passed, so a later load still reaches the
	       // switcher.
	       Drawable img = getDrawable(imageNames.get(position),(ImageView) imageSwitcher.getNextView());
	       imageSwitcher.setImageDrawable(img);
	  }
	
	  public void onNothingSelected(AdapterView<?> parent) {
	  }

	  /**
	   * Image names on the SD card take precedence. Assets are consulted only when the SD card
	   * yields none, and their list then replaces imageNames.
	   */
	  private void LoadImages(){
		  
		  List<String> sdImages = DataLoader.GetImageNameFromSD(pathid);		//先从sdcard取记录
		  imageNames.addAll(sdImages);
		  
		  if(sdImages.size()==0)
		  {
			  imageNames = DataLoader.GetImageNameFromAssets(pathid);		//取assets的记录
		  }
	  }
	  
	  private void LoadImagesFromServer(){
	  }
	  
	  
     /**
      * Returns the loader's immediate result unchanged; when the load completes, the callback puts
      * the drawable into iv, and a null iv skips that update.
      */
     private Drawable getDrawable(String fileName, final ImageView iv) {
    	       Drawable cachedImage = imageLoader.loadDrawable(pathid, fileName, new AsyncImageLoader.ImageCallback() {
                                           public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                         	  if(iv!=null)
                                         	        iv.setImageDrawable(imageDrawable);
                                           }
                                     });

         return cachedImage;
    }

   /**
    * Adds the names DataLoader.AddList returns for the server list, shows a toast, then calls
    * notifyDataSetChanged so the Gallery re-reads getCount and getView.
    */
   class btnMoreClick implements View.OnClickListener
   {
       @Override
       public void onClick(View v) {
    	   
    	   List<String> serverImages=DataLoader.GetImageNameFromServer(pathid);
    	   imageNames.addAll(DataLoader.AddList(imageNames,serverImages,false));
    	   
    	   Toast.makeText(MyApplication.getInstance(),"已下载", Toast.LENGTH_SHORT).show();
    	   
		      ImageAdapter ad =(ImageAdapter)gallery.getAdapter();
		      ad.notifyDataSetChanged();
       }
 
   }  
	
}
