/*
 * Shows two tabs for one id: the first holds text and a face image, and choosing the second
 * launches Switcher with the same id, then selects the first tab again. Text is looked up in
 * assets, then on the SD card, then over the network when connected, and a network result is saved
 * to the SD card. The face image comes from AsyncImageLoader, with a default image whenever no
 * drawable is available.
 */
package yi.avgirls;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Tabs extends TabActivity {
	
	Intent switcher=null;
	
	/**
	 * From the "id" extra; names the text file and is forwarded to Switcher.
	 */
	String pathid="";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tabhost);
        
        TabHost tabhost=getTabHost();
        tabhost.setOnTabChangedListener(new changeTab());
        
    	TabHost.TabSpec tab1=tabhost.newTabSpec("tab1");
        tab1.setIndicator(this.getResources().getString(R.string.tab_text));
        tab1.setContent(R.id.Tab1);
        tabhost.addTab(tab1);
        
        TabHost.TabSpec tab2=tabhost.newTabSpec("tab2");
        tab2.setIndicator(this.getResources().getString(R.string.tab_pic));
        tab2.setContent(R.id.Tab2);
        tabhost.addTab(tab2);
        
        tabhost.setCurrentTab(0);
        
        TabWidget tabWidget = tabhost.getTabWidget();   
         
          // Gives each tab indicator a 45-pixel height and a fixed RGB title color, finding the
          // title through android.R.id.title in the indicator built from a plain string.
          for(int i=0;i<tabWidget.getChildCount();i++){
          tabWidget.setBackgroundColor(Color.WHITE);
          
          tabWidget.getChildAt(i).getLayoutParams().height = 45;//设置高度
          TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);//修改tab里views
          tv.setTextColor(Color.rgb(49, 116, 171));//字体颜色
          }

          Intent intent = getIntent();
    	  // Location of the face picture, passed to the loader together with pathid.
    	  String faceImgUrl = intent.getStringExtra("imgurl");
       
   	      pathid = intent.getStringExtra("id");
       
    	  TextView txview = (TextView)findViewById(R.id.txview);
    	  
    	  txview.setText(getText());
       
          final ImageView iv = (ImageView)findViewById(R.id.faceimg);
     
          AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
          // Runs when an asynchronous load ends; a null drawable falls back to the default image.
          Drawable cachedImage = asyncImageLoader.loadDrawable(pathid, faceImgUrl,new AsyncImageLoader.ImageCallback() {
                                           public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                                if (imageDrawable == null) {
                                                     iv.setImageResource(R.drawable.default_image);
                                                } else {
                                                     iv.setImageDrawable(imageDrawable);
                                                }
                                           }
	                                 });
                     
          // The immediate result is shown now, with the default image standing in until the
          // callback delivers one.
          if (cachedImage == null) {
                iv.setImageResource(R.drawable.default_image);
          }else{
        	 iv.setImageDrawable(cachedImage);
          }
    }
    
    /**
     * Both local lookups use the path id/id.json, so id "7" reads "7/7.json". A null or empty
     * result at each step moves to the next; if every step yields nothing, or the device is
     * offline, that null or empty value is returned.
     */
    private String getText(){
    	
    	//先从本地取
    	String jsonString = DataLoader.GetJsonFromAssets(pathid + "/"+pathid+".json");
    	if(jsonString==null || jsonString.length()==0)
    	{
    		jsonString = DataLoader.GetJsonFromSD(Constant.APP_FOLDER, pathid + "/"+pathid+".json");
    	}
    	
    	//否则从网上取
    	if((jsonString==null || jsonString.length()==0) && DataLoader.IsConnectNetwork()){
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	    nameValuePairs.add(new BasicNameValuePair("id", pathid));
    	    jsonString=DataLoader.GetDataByUrl(nameValuePairs,"http://www.gallery-host.example/av/android_text.php");
    	    
    	    // Saved so the next call finds the text in the SD card step.
    	    DataLoader.SaveTextToSD(Constant.APP_FOLDER,pathid+"/"+pathid+".json", jsonString);
    	}
    	
    	
    	
    	return jsonString;    	
    }
    
    
	
	class changeTab implements  TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			if(tabId=="tab2")
			{
				switcher = new Intent();
				switcher.putExtra("id", pathid); 
				switcher.setClass(Tabs.this, Switcher.class);
				startActivity(switcher);
				// Selecting the first tab again keeps the second tab acting as a launcher:
				// returning from Switcher shows the text tab, and picking the second tab fires
				// this listener again.
				getTabHost().setCurrentTab(0);
			}
	
		}
	
		
	}
	
    
    class ClickEvent implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
        }
    }    
    
    
    
}
