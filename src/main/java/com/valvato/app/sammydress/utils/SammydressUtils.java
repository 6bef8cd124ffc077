/*
 * Gathers helpers for a shopping app: trimming white borders from product bitmaps, screen and size
 * conversions, pulling product images out of HTML, price formatting, sorting clothing sizes,
 * package and cache-directory lookups, a server-clock estimate, and writes to the cart and
 * recently-viewed content providers. Static helpers are called directly; the rest go through the
 * lazily created singleton, whose state is the ignored-image list, the cache file name and two
 * clock bases. setServerTime stores the bases that getServerTime, getTimeInSeconds2 and
 * saveRecentlyViewed read. sendRemarketing builds its query from getAppVersion and stored
 * preferences, then updates the cart provider from an asynchronous callback.
 */
package com.valvato.app.sammydress.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ZoomButtonsController;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.db.RecentViewGoodsUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.mode.GoodsSize;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SammydressUtils {
	
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly constructed instance.
	 */
	private static volatile SammydressUtils instance;  

	//解析商品详情图片时需要忽略的图片
	String []knownImageUrls={
			"http://cloud3.cdn.example/uploads/201207/heditor/201207241028595507.jpg",
			"http://cloud3.cdn.example/uploads/201207/heditor/201207241630068451.jpg",
			"http://cloud3.cdn.example/uploads/201301/heditor/201301081051576004.jpg",
			
			
			"http://des.shop.example/uploads/201207/heditor/201207241028595507.jpg",
			"http://des.shop.example/uploads/201207/heditor/201207241630068451.jpg",
			"http://des.shop.example/uploads/201207/heditor/201207241631047817.jpg",
			"http://des.shop.example/uploads/201301/heditor/201301081051576004.jpg",
			"http://des.shop.example/uploads/201207/heditor/201207241029573155.jpg",
			"http://des.shop.example/uploads/201207/heditor/201207271504022485.jpg",
			"http://des.shop.example/uploads/201207/heditor/201207241027194780.jpg",
			
	};

    /**
     * Server clock value last passed to setServerTime, which getServerTime treats as seconds
     * because it adds elapsed seconds to it; zero until the first call.
     */
    private long serverTimeBase;

    /**
     * Device time in milliseconds taken at that same call, used as the start of the elapsed
     * interval.
     */
    private long localTimeBase;
    
	private SammydressUtils() {
    }

	/**
	 * The unsynchronized first check keeps later calls lock-free, and the second check inside the
	 * lock stops two threads that both saw null from each creating an instance.
	 */
	public static SammydressUtils getInstance(){  
        if(instance == null){  
            synchronized(SammydressUtils.class){  
                if(instance == null){  
                	instance = new SammydressUtils();  
                }
            }
        }
        return instance;  
    }  
	
	//缓存图片的名字
	private String cacheFileName="tmp.png";
	
	/**
	 * bitmap做白色边沿裁剪
	 * @param sBitmap
	 * @return
	 */
	public static Bitmap cropWhiteMargin(Bitmap sBitmap){
		Bitmap originalBitmap = sBitmap;
        // A null or recycled bitmap is handed back unchanged, since its pixels cannot be read.
        if (originalBitmap == null || originalBitmap.isRecycled()) return sBitmap; 

        // iX, iY, iW and iH hold the crop rectangle and stay -1 unless a rule below sets them; the
        // four wtf values are first non-white columns of sampled rows, -1 when a row is entirely
        // white.
        int w,h,iX=-1,iY=-1,iW=-1,iH=-1;
        int wtf1=-1,wtf2 =-1,wtf3 =-1,wtf4 =-1,cobWhiteHeight =-1;
        w = originalBitmap.getWidth();
	    h = originalBitmap.getHeight();
	    // Only pixels exactly equal to opaque (255,255,255) count as white for the side margins;
	    // the second value is the threshold for the bottom scan.
	    int criticalWhite=Color.rgb(255, 255, 255);
	    int criticalWhite2=Color.rgb(250, 250, 250);
		// Pixels are copied row by row, so column x of row y sits at index y*w+x.
		int  []originPixels=new int[w*h];
		originalBitmap.getPixels(originPixels, 0, w, 0, 0, w,h);
		//上边
		int topLine[] = new int[w];
		//中间
		int centerLine[] = new int[w];
		//下边
		int downLine[] = new int[w];
		
		//top第一行
		for(int i=0;i<w;i++){
			int rgb=originPixels[i];
			topLine[i]=rgb;
		}
		
		//下面取中间
		int mIndex=0;
		// Copies row h/2; for h=801 that is row 400, indices 400*w through 400*w+w-1.
		for(int j=w*(h/2);j<w*(h/2)+w;j++){
			 int rgb=originPixels[j];
			 centerLine[mIndex]=rgb;
			 mIndex++;
		}
		
		//下面取最后一行
		int mIndex2=0;
		// Walks the last w pixels backwards but stores them at w-1-k, so downLine still runs left
		// to right like the other sampled rows.
		for(int b=originPixels.length-1;b>originPixels.length-1-w;b--){
			 int rgb=originPixels[b];
			 downLine[w-1-mIndex2]=rgb;
			 mIndex2++;
		}
		
		// Each scan records the column of the first non-white pixel from the left, which is the
		// width of that row's white left margin.
		for(int i=0;i<topLine.length;i++){
		    int rgb=topLine[i];
			if(rgb!=criticalWhite){
				wtf1=i;
				break;
			}
		}
		
		for(int i=0;i<centerLine.length;i++){
		    int rgb=centerLine[i];
			if(rgb!=criticalWhite){
				wtf2=i;
				break;
			}
		}
		
		for(int i=0;i<downLine.length;i++){
		    int rgb=downLine[i];
			if(rgb!=criticalWhite){
				wtf3=i;
				break;
			}
		}
		
		boolean isCoTR=false;
		int offsetX=10;
		int distance=10;
		// The margin is accepted only if all three rows agree: each edge lies right of column 10
		// and left of the middle, and the middle row is within 10 pixels of both others. An
		// all-white row leaves -1 and fails the >10 test.
		if(wtf1<w/2 && wtf2<w/2 && wtf3<w/2 
				&& wtf1>offsetX && wtf2>offsetX && wtf3>offsetX && Math.abs(wtf2-wtf1)<=distance && Math.abs(wtf2-wtf3)<=distance){
		     isCoTR=true;
		}

		
		//第一行不满足时,改用四分之三高度处的一行
		boolean isQuarterLine=false;
		// When the top row disagrees, a row at three quarters of the height replaces it and the
		// test is repeated; isQuarterLine records that this fallback ran even if it also fails.
		if(isCoTR==false){
			// For h=100 and w=50 this starts at 75*50=3750, the first pixel of row 75.
			int startIndex=h*3/4*w;
			int endIndex=startIndex+w;
			int quarterLine[] = new int[w];
			int mIndex3=0;
			for(int b=startIndex;b<endIndex;b++){
				 int rgb=originPixels[b];
				 quarterLine[mIndex3]=rgb;
				 mIndex3++;
			}
			
			//正序
			for(int i=0;i<quarterLine.length;i++){
			    int rgb=quarterLine[i];
				if(rgb!=criticalWhite){
					wtf4=i;
					break;
				}
			}
			
			if(wtf4<w/2 && wtf2<w/2 && wtf3<w/2
					&& wtf4>offsetX && wtf2>offsetX && wtf3>offsetX && Math.abs(wtf2-wtf4)<=distance && Math.abs(wtf2-wtf3)<=distance){
				isCoTR=true;
			}
			isQuarterLine=true;
		}
		
		
		if(isCoTR==true){
		    //i为左右两边各裁掉的宽度
			int i=-1;
			// The larger of the two compared margins is cut from both sides, so neither side keeps
			// a non-white column of the sampled rows.
			if(isQuarterLine){
				if(wtf4>wtf2){
					i=wtf4;
				}else{
					i=wtf2;
				}
			}else if(wtf1>wtf2){
				i=wtf1;
			}else{
				i=wtf2;
			}
			
		    // Example: w=400 with margins 40 and 45 gives i=45, so the crop starts at x=45 and is
		    // 400-90+1=311 pixels wide, ending at column 355.
		    iW=w-i-i+1;
		    iX=i;
		    iY=0;
		    iH=h;
		}
		
		
		// Scans in row-major order for the first pixel whose packed colour value is below that of
		// (250,250,250), then stops whether or not it is used.
		for(int pi=0;pi<originPixels.length;pi++){
			int rgb=originPixels[pi];
			if(rgb<criticalWhite2){
				int y=pi/w;
				// Only when that pixel lies in the lower half does the crop start ten rows above
				// it, dropping the rows above; a side crop found earlier keeps its x and width,
				// otherwise the full width is used. Example: h=800 and first such pixel in row 600
				// give iY=590 and iH=210.
				if(y>h/2){
					int observeLenth=10;
					cobWhiteHeight=y-observeLenth;
					if(cobWhiteHeight<0){
						cobWhiteHeight=0;
					}
					iY=cobWhiteHeight;
					iH=originalBitmap.getHeight()-cobWhiteHeight;
					if(iX<0){
						iX=0;
					}
					
					if(iW<0){
						iW=w;
					}
				}
				//只检查第一个非白色的像素点
				break;
			}
		}
		
		
		Bitmap croppedBitmap=null;
		// Crops only if every edge was set and the result is at most twice as tall as wide; with
		// no side margin and no qualifying pixel in the lower half, iX stays -1 and the original
		// is returned.
		if(iX!=-1 && iW!=-1 && iY!=-1 && iH!=-1 && iH/Float.valueOf(iW)<=2.0f){
			 // Failures in createBitmap, including running out of memory, are printed and fall
			 // back to the original bitmap.
			 try{
				     croppedBitmap=Bitmap.createBitmap(sBitmap, iX,iY,iW, iH);
		     }catch(Exception e){
				e.printStackTrace();
			 }catch(OutOfMemoryError oe){
				 oe.printStackTrace();
			 }
		}
		
		
		
		Logger.debug("cutWhiteImageInfo top center down bottom:"+wtf1+","+wtf2+","+wtf4+","+wtf3);
		// The caller gets either a new cropped bitmap or the very object passed in; the input is
		// never recycled here.
		Bitmap resultBitmap=(croppedBitmap!=null)?croppedBitmap:originalBitmap;

		return resultBitmap;
	}
	
	/**
     * 根据手机的分辨率将dp转成px
     */
    public static int dpToPx(Context context, float dpValue) {
           // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.625 gives
           // 26.25+0.5, truncated to 26.
           float scale = context.getResources().getDisplayMetrics().density;
           return (int) (dpValue * scale + 0.5f);
    }
       
    /**
     * 获取屏幕的宽度
     *
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        // The width comes from the default display's metrics at the time of the call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }
    
    public static void disableZoomControls(final View webView) {
		 //反射获取webView类中的mZoomButtonsController值
         try {
       	    // Replaces the WebView's private zoom controller, found by reflection, with one whose
       	    // zoom controls are already hidden, so the built-in zoom buttons never show. If the
       	    // field is absent or the object is not a WebView, the exception is printed and the
       	    // view is left as it was.
       	    Field fields=WebView.class.getDeclaredField("mZoomButtonsController");
            fields.setAccessible(true);
            ZoomButtonsController controller =new ZoomButtonsController(webView);
            controller.getZoomControls().setVisibility(View.GONE);
            try {
            	fields.set(webView, controller);
            } catch (IllegalArgumentException e) {
        	 e.printStackTrace();
            } catch (IllegalAccessException e) {
        	e.printStackTrace();
            }
         }catch (SecurityException e) {
        	e.printStackTrace();
         } catch (NoSuchFieldException e) {
           e.printStackTrace();
         }
	}
	
	/**
	 * 固定listView的高度
	 * @param listView
	 */
	public void fitListViewHeight(ListView listView) {

		// get listview's adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, and the layout is left untouched.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {

			// Each row is built fresh with no recycled view and measured with unspecified width
			// and height, so its natural height is used regardless of the list's width.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // calculate children(listItem) width/height

			totalHeight +=listItem.getMeasuredHeight(); // sum up total height

		}

		// Requires the list to already have layout params, that is to sit in a parent. Example:
		// three 100-pixel rows and a 2-pixel divider give 300 + 2*2 = 304.
		ViewGroup.LayoutParams params =listView.getLayoutParams();
		//加上分隔线的高度
		params.height = totalHeight+ (listView.getDividerHeight() *(listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
		Logger.info("height of listItem:", String.valueOf(totalHeight));
	}
	
	
	/**
	 * Builds <external storage>/sammydress/tmp.png and asks for its folder to be created, but not
	 * the file; every call returns the same path, so a later save replaces the previous image.
	 */
	public String getSaveDirPath(){
		 //获取存储卡的路径
		 String SDPATH= Environment.getExternalStorageDirectory().getAbsolutePath();
		 //保存图片的文件夹的名字
		 String imgFinderName="sammydress";
		//文件名 	
  	   	 String fileFullPath=SDPATH+File.separator+imgFinderName+File.separator+cacheFileName;
		 File dirFI = new File(fileFullPath);
		 dirFI.getParentFile().mkdirs();
		 return fileFullPath;
	
	}
	

	/**
	 * 获取本地视频的缩略图
	 * @param videoPath
	 * @param width
	 * @param height
	 * @param kind
	 * @return
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width,int height, int kind) {
		   Bitmap bitmap = null;
		   // 获取视频的缩略图
		   bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

		   // The video frame is scaled and centre-cropped to width by height;
		   // OPTIONS_RECYCLE_INPUT recycles the intermediate frame so only the returned bitmap
		   // remains.
		   bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		   return bitmap;
	}
	
	
	/**
	 * 获取当前App的版本
	 * @param paramContext
	 * @return
	 */
	public static String getAppVersion(Context paramContext)
	  {
	    try
	    {
	     // A null context, or any failure looking up the package, ends at the fixed fallback
	     // string returned below.
	     if(paramContext!=null){
	    	 String pkNamePx = paramContext.getPackageName();
	    	 return paramContext.getPackageManager().getPackageInfo(pkNamePx, 0).versionName;
	     }
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	    return "99999.0";
	  }
	
	
	public boolean isPackageInstalled(Context context, String packageName) {
        // NameNotFoundException is the only not-installed signal; other exceptions reach the
        // caller.
        try {
            PackageManager pm = context.getPackageManager(); 
            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
	
	/**
	 * 获取市场地址
	 * @param context
	 * @param packageName:应用包名
	 * @return
	 */
	public String getMarketUrl(Context context,String packageName){
		PackageManager packMan = context.getApplicationContext().getPackageManager();
	    Uri uri = Uri.parse("market://details?id="+packageName);
	    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
	    if(intent.resolveActivity(packMan) != null){
	    	return "market://details?id="+packageName;
	    }else {
	    	return "https://play.google.com/store/apps/details?id="+packageName;
		}
	}
	
	
	public List<GoodsPicture> parseHtmlImages(String htmlStr){
		int count=0;
		String pathIt="";
		List<GoodsPicture> totalPictures=new ArrayList<GoodsPicture>();
		List<GoodsPicture> returnImages=new ArrayList<GoodsPicture>();
		// Because .* is greedy and . stops at line breaks, one match can span several img tags on
		// a line, up to the first > after the last src=; the inner loop therefore finds every src
		// in the match.
		String REGEX_IMG = "<img.*src=(.*?)[^>]*?>";
		Pattern p_image = Pattern.compile(REGEX_IMG, Pattern.CASE_INSENSITIVE);
		Matcher m_image = p_image.matcher(htmlStr);
		Logger.debug("SammydressUtil", "htmlStr:"+htmlStr);
		while (m_image.find() ) {
		    pathIt = pathIt+","+m_image.group();		    
		    // Captures the value after src=, with an optional opening double quote, up to a quote,
		    // > or whitespace; for <img src="a.jpg" alt=x> the path is a.jpg.
		    Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(m_image.group());
		    while (m.find()) {
		    	String path=m.group(1);
		    	Logger.debug("SammydressUtil", "path:"+path);
		    	boolean isKnowImages=false;
		    	// Paths in knownImageUrls are dropped by exact string equality, so any difference
		    	// such as a query string keeps the image.
		    	for(int i=0;i<knownImageUrls.length;i++){
		    		String xImg=knownImageUrls[i];
		    		if(path.equals(xImg)){
		    			isKnowImages=true;
		    			break;
		    		}
		    		
                 }
		    	 if(!isKnowImages){
		    		 GoodsPicture pt=new GoodsPicture(null, null, path,null,null);
			    	 totalPictures.add(pt);
			    }
		        
		    }		  
		}
		
		//倒序返回最多8张图片
		for(int i=totalPictures.size()-1;i>=0;i--){
			 // Returns at most eight pictures, taken from the end backwards: with ten found,
			 // indices 9 down to 2 are returned in that order.
			 if(count>7){
				 break;
			 }
			 GoodsPicture pictureInfo= totalPictures.get(i);
			 returnImages.add(pictureInfo);
			 count++;
		}
		
		return returnImages;
	}
	
	/**
	 * 检查是否包含数字
	 * @param content
	 * @return
	 */
	public boolean containsDigit(String content){
       // matches() must cover the whole string and . excludes line terminators, so a string with a
       // line break returns false even with a digit; "abc1" gives true, "" gives false.
       String reg=".*\\d+.*";
       Pattern p=Pattern.compile(reg);
       Matcher m=p.matcher(content);
       boolean b=m.matches();
       return b;
	}
	

	
	
	public void installApk(Context context, File file) {

		// A null context or file returns without doing anything.
		if(context==null || file==null){
			return;
		}
		Logger.debug("SammydressUtil", "SammyDress更新文件下载完成,准备安装.");
		Intent intent = new Intent();
		// NEW_TASK is needed because the context may be an application or service context rather
		// than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// From API 24 another app may read the file only through the FileProvider, with a grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared in the manifest and the file must lie
		// in one of its configured paths, otherwise getUriForFile throws, outside the try below.
		intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.valvato.app.sammydress.fileprovider", file) : Uri.fromFile(file),"application/vnd.android.package-archive");
		try {
			// A missing installer activity or refused intent is printed, not reported to the
			// caller.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 格式化数据
	 * @param price
	 * @param currencySymbol:货币符号,如人民币:￥
	 * @param addNum:加入购物车的数量
	 * @return
	 */
	public String formatPrice(String price,String currencySymbol,String addNum){
		String totalFullPrice="";
		// For yen the product is rounded to a whole number with the sign after it: "1234.5" times
		// "2" gives "2469円". DecimalFormat rounds half-even, so 0.5 becomes 0 and 1.5 becomes 2;
		// totals beyond the int range make parseInt throw.
		if("円".equals(currencySymbol)){
			Double translaitotalPrice=Double.valueOf(price)*Double.valueOf(addNum);
			DecimalFormat df=new DecimalFormat("0");
			String ss=df.format(translaitotalPrice);
			int workaroundForDot=Integer.parseInt(ss);
			totalFullPrice=workaroundForDot+"円";
		}else{
			// Other currencies put the symbol first with two decimals: "$", "12.5" and "3" give
			// "$37.50"; String.format uses the default locale, so some locales print a comma
			// separator. Non-numeric input throws NumberFormatException.
			double totalPrice=Double.valueOf(price)*Double.valueOf(addNum);
			totalFullPrice=currencySymbol+String.format("%.2f", totalPrice);
		}
			
		return totalFullPrice;
	}
	
	
	public void sendRemarketing(final Context mContext,final String action,String categoryName,String value,final String[] goodsIds,String formatedCategoryName){
		try {
			
			 // Nothing is sent unless Google Play services report SUCCESS on this device.
			 int installedField = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			 if(installedField!=ConnectionResult.SUCCESS){
				 return;
			 }
			 
			 Logger.debug("Remarketing", ">>>>>>>>>>>>>>>>add server-to-server remarketing features begin<<<<<<<<<<<<<<<<<,action name-->"+action);
			 

				// Every parameter is appended with a leading &, so the result is a fragment
				// starting with & rather than a full query string.
				StringBuilder remarketingSB = new StringBuilder();
				//rdid user id
				String specialPrefsRdidName = "special_prefs_rdid";
				// The stored rdid is appended as is and is empty when nothing was saved under that
				// key.
				String rdid = mContext.getSharedPreferences("SpecialSammydressPrefsFile", Context.MODE_PRIVATE).getString(specialPrefsRdidName, "");
				remarketingSB.append("&rdid=");
				remarketingSB.append(rdid);
				//appversion app version
				String appVersion = getAppVersion(mContext);
				remarketingSB.append("&appversion=");
				remarketingSB.append(appVersion);		    
				//osversion os version
				String osVersion = Build.VERSION.RELEASE;
				remarketingSB.append("&osversion=");
				remarketingSB.append(osVersion);
				
				
				//action_name essential category name. values :'cart', 'payment_requested',
				if(action!=null && "".equals(action)==false){
					// action_name and the fields after it are added only when non-null and
					// non-empty, while rdid, appversion and osversion are always present.
					remarketingSB.append("&data.action_name=");
					remarketingSB.append(action);
				}
				
				//item_category business category（categories pf goods.not list）
				if(categoryName!=null && !"".equals(categoryName)){
					// Only spaces and ampersands are escaped, turning "Tops & Tees" into
					// "Tops%20%26%20Tees"; other reserved characters, and the value and item id
					// fields, pass through unchanged.
					categoryName=categoryName.replace(" ", "%20");
					categoryName=categoryName.replace("&", "%26");
					Logger.debug("Remarketing", "formatted item_category-->"+categoryName);
					remarketingSB.append("&data.item_category=");
					remarketingSB.append(categoryName);
				}
				
				
				
				if(formatedCategoryName!=null && !"".equals(formatedCategoryName)){
					Logger.debug("Remarketing", "formatted item_id-->"+formatedCategoryName);
					remarketingSB.append("&data.item_id=");
					remarketingSB.append(formatedCategoryName);
				}
				
			
				//value currency value,price
				if(value!=null && !"".equals(value)){
					remarketingSB.append("&data.value=");
					remarketingSB.append(value);
				}
				
				
				String appendUrl=remarketingSB.toString();
				Logger.debug("Remarketing", "append url-->"+appendUrl);
			
			 
			 // The request completes later on the callback; the surrounding try covers building
			 // and submitting it, not exceptions raised inside the callback.
			 SammyApi.getInstance().getRemarketing(appendUrl, new HandlerHttpCallback<String>() {
				 
				 

				@Override
				public void onSuccess(String url, String params, int statusCode,
						String responsesString) {
					Logger.debug(">>>remarketing>>>>>>>>>>>>>add server-to-server remarketing features end<<<<<<<<<<<<<<<<<,statusCode-->"+statusCode+",responseString:"+responsesString);
					// Only a 200 response for the cart action marks the cart row, matched by the
					// stored user id (default "0") and goodsIds[0], so goodsIds must hold at least
					// one id for that action.
					if(statusCode==200){
						if("cart".equals(action)){
							//加入购物车时,将购物车表中该商品标记为已发送remarketing信息
							String goodsId=goodsIds[0];
							ContentValues values = new ContentValues();
							values.put("if_sent_remarketing_info", "1");
						     PrefsManager mPrefsManager=PrefsManager.getInstance();
 						     String userId =mPrefsManager.getString(mContext, "prefs_user_id", "0");		
				    	     ContentResolver mContentResolver=mContext.getContentResolver();
			       	         mContentResolver.update(CartUri.CONTENT_URI, values, "user_id=? and goods_id=?", new String[]{userId,goodsId});
						}
					}
				}
				
				
				@Override
				public void onError(String url, String params, int statusCode,String error, String errorResponsesString) {
					Logger.debug("remarketing>>>onFailure,statusCode-->"+statusCode+",responseString--->"+errorResponsesString);
				}
			});
	  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 对分类页的二级分类的尺码重写排序
	 * @param sizeArrayList 尺码组
	 */
	public static void sortSizes(ArrayList<GoodsSize> sizeArrayList){
		
		// Lists of zero or one entry are already ordered.
		int size=sizeArrayList.size();
		if(size<=1){
			return;
		}
		int iNumner=0;
		int iString=0;
		// Counts names Integer.parseInt accepts; any name that fails counts as text. The list is
		// reordered only when every name is in one group, so a mix of numbers and letters keeps
		// its order.
		for(int i=0;i<size;i++){
			GoodsSize gsizeInfo = sizeArrayList.get(i);
			try {
				String str=gsizeInfo.getSizeName();
				Integer.parseInt(str);
				iNumner++;
			} catch (Exception e) {
				iString++;
			}
			
		}
		
		
		if(iNumner==size){
			//全部是数字,优先对数字进行排序显示
			for(int i=0;i<size;i++){
				GoodsSize gsizeInfo = sizeArrayList.get(i);
				
				// For each position i, any later smaller number is swapped in and gsizeInfo
				// follows the element now at i. [40, 36, 38] becomes [36, 40, 38] at i=0 and [36,
				// 38, 40] at i=1.
				for(int k=i;k<size;k++){
					GoodsSize gsizeChild = sizeArrayList.get(k);
					
					int startNum =Integer.parseInt(gsizeInfo.getSizeName());
					int nextNum=Integer.parseInt(gsizeChild.getSizeName());
					if(nextNum<startNum){
						//交换
						Collections.swap(sizeArrayList, i, k);
						gsizeInfo=gsizeChild;
					}
					
				}
				
				
			}
			
			
		}else  if(iString==size){
			//全部是字母,优先对字母进行排序
			for(int i=0;i<size;i++){
				GoodsSize gsizeInfo = sizeArrayList.get(i);
				
				
				for(int k=i;k<size;k++){
					GoodsSize gsizeChild = sizeArrayList.get(k);
					String nextStr=gsizeChild.getSizeName();
					nextStr=nextStr.toUpperCase();
					String startStr=gsizeInfo.getSizeName();
					
					startStr=startStr.toUpperCase();
					// Letter sizes are ordered by last letter, larger character code first, so
					// S-ending sizes precede M and M precedes L. An empty size name makes charAt
					// throw.
					char startIndex=startStr.charAt(startStr.length()-1);
					char nextIndex=nextStr.charAt(nextStr.length()-1);
					if(nextIndex>startIndex){
						//交换
						Collections.swap(sizeArrayList, i, k);
						gsizeInfo=gsizeChild;
					}else if(nextIndex==startIndex){
						
						//S as Index
						if(nextIndex=='S'){
							// Between two S sizes a leading digit n becomes n X's ("2XS" turns
							// into "XXS"; 48 is the code of '0') and the longer name moves first,
							// giving XXS, XS, S.
							char startX0=startStr.charAt(0);
							if(startX0>='1' && startX0<='9'){
								StringBuilder sb=new StringBuilder();
								int temp=startX0-48;
								for(int b=0;b<temp;b++){
									sb.append("X");
								}
								sb.append("S");
								startStr=sb.toString();
							}
							
							char nextX0=nextStr.charAt(0);
							
							if(nextX0>='1' && nextX0<='9'){
								StringBuilder sb=new StringBuilder();
								int temp=nextX0-48;
								for(int b=0;b<temp;b++){
									sb.append("X");
								}
								sb.append("S");
								nextStr=sb.toString();
							}
							
							if(nextStr.length()>startStr.length()){
								Collections.swap(sizeArrayList, i, k);
								gsizeInfo=gsizeChild;
							}
							
						}else if(nextIndex=='L'){
							// For L sizes the same digit expansion applies but the shorter name
							// moves first, giving L, XL, XXL, then "3XL" as XXXL.
							char startX0=startStr.charAt(0);
							if(startX0>='1' && startX0<='9'){
								StringBuilder sb=new StringBuilder();
								int temp=startX0-48;
								for(int b=0;b<temp;b++){
									sb.append("X");
								}
								sb.append("L");
								startStr=sb.toString();
							}
							
							char nextX0=nextStr.charAt(0);
							if(nextX0>='1' && nextX0<='9'){
								StringBuilder sb=new StringBuilder();
								int temp=nextX0-48;
								for(int b=0;b<temp;b++){
									sb.append("X");
								}
								sb.append("L");
								nextStr=sb.toString();
							}
							
							if(nextStr.length()<startStr.length()){
								Collections.swap(sizeArrayList, i, k);
								gsizeInfo=gsizeChild;
							}
						}
						
					}
				}
				
				
			}
			
		}

	}
	
	
	/**
     * 获取设备的ANDROID_ID
     */
    public String getAndroidId(Context c) {
    	   // Reads Settings.Secure.ANDROID_ID for this device and logs it under the label "device
    	   // imei".
    	   String deviceId = android.provider.Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	   Logger.debug("SammydressUtil", "device imei:"+deviceId);
    	   return deviceId;
    }
    
    
    public String getDeviceModel(){
    	String model = android.os.Build.MODEL;  
    	Logger.debug("SammydressUtil", "device model:"+model);
    	return model;
    }
	
	
	
	/**
	 * 分享至 Pinterest
	 * @param context
	 * @param imgUrl
	 * @param goodsUrl
	 * @param goodsId
	 * @param goodsName
	 */
	public void shareToPinterest(final Context context, String imgUrl,String goodsUrl,final String goodsId,final String goodsName){
		
		// Debug mode and the partner id are static settings of the Pin It library, applied before
		// the button is created.
		PinItButton.setDebugMode(true);
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		// The button is never added to a layout; performClick at the end starts the pin flow
		// directly, and the listener receives the outcome.
		PinItButton pinButton = new PinItButton(context);
		pinButton.setImageUrl(imgUrl);
		pinButton.setUrl(goodsUrl);
		pinButton.setListener(new PinItListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(boolean complete) {
				super.onComplete(complete);
				// Only a completed pin sends an analytics event, labelled like "goodsID:
				// 12;goodsName: Dress".
				if(complete){
					String label="goodsID: "+goodsId+";goodsName: "+goodsName;
					Logger.debug("SammydressUtil", "分享商品至Pinterest成功,label-->"+label);
					//analyse 分享到Pinterest
					AnalyticsHelper.getInstance().sendEvent(context, context.getString(R.string.action_share_category), context.getString(R.string.action_share_action_printerest), label);
					
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
			}
		});
		pinButton.performClick();
	}

	
	
	
	/**
	 * 获取缓存路径 
	 * @param context
	 * @param isUseExternalCache
	 * @return
	 */
	public File getDiskCacheDir(Context context, boolean isUseExternalCache) {
	    String cachePath = "";
		try {
			// If reading the storage state throws NullPointerException, cachePath stays empty and
			// external storage is skipped.
			cachePath = android.os.Environment.getExternalStorageState();
		} catch (NullPointerException e) {
		}
	    File dir = null;
		// External cache needs the request flag, mounted storage and WRITE_EXTERNAL_STORAGE;
		// otherwise, or if creating it fails, the internal cache directory is tried, and last the
		// fixed /data/data path for the package.
		if (isUseExternalCache && Environment.MEDIA_MOUNTED.equals(cachePath) && hasWritePermission(context)) {
	        dir =getExternalCacheDir(context);
	   }
	    if (dir == null) {
            dir = context.getCacheDir();
	   }
	    if (dir == null) {
	     String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
	     Log.d("SammydressUtil", "Can't define system cache directory! " + cacheDirPath + " will be used.");
	      dir = new File(cacheDirPath);
	   }
	    return dir;
	}
	
	
	private File getExternalCacheDir(Context context){
		 // Builds <external storage>/Android/data/<package>/cache by joining path parts.
		 File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		 File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		if (!appCacheDir.exists()) {
		     // Returns null when the folder cannot be created, which sends getDiskCacheDir to
		     // internal storage.
		     if (!appCacheDir.mkdirs()) {
		      Log.w("SammydressUtil", "Unable to create external cache directory");
		      return null;
		     }
		     try {
		      // A .nomedia file tells media scanners to skip the folder; it is made only for a new
		      // folder, and failing to create it is logged while the folder is still returned.
		      new File(appCacheDir, ".nomedia").createNewFile();
		     } catch (IOException e) {
		      Log.i("SammydressUtil", "Can't create \".nomedia\" file in application external cache directory");
		   }
		   }
        return appCacheDir;
	}
	
	
	private boolean hasWritePermission(Context context) {
		// 0 is PackageManager.PERMISSION_GRANTED; the check covers the calling process or this
		// app.
		return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
	}
	
	
	public long getServerTime(){
		// Adds seconds elapsed on the device since setServerTime to the stored value: base 1000
		// set 5.5 seconds ago gives 1005, since integer division drops the fraction. Before any
		// setServerTime both bases are zero and the result is the device clock in seconds.
		long estimateTime=serverTimeBase+(System.currentTimeMillis()-localTimeBase)/1000;
		return estimateTime;
	}

	public void setServerTime(long serverTime){
		// The local base is taken at the same moment as the server value, so elapsed time counts
		// from this call.
		serverTimeBase=serverTime;
        localTimeBase = System.currentTimeMillis();
	}

  public long getTimeInSeconds2()
  {
	  // Returns the same estimate as getServerTime, with a log line.
	  long a=getServerTime();
	  Logger.debug("SammydressUtil", "getTimeInSeconds(),serverTime-->"+a);
   return a;
  }
	
	
	
	
	/**
	 * 保存商品最近浏览记录
	 * @param goods
	 */
	public void saveRecentlyViewed(Context mContext,Goods goods){
		Cursor mCursor=null;
		  try {
			    // Looks up an existing row by goods id to choose between update and insert; a null
			    // cursor leads to an exception that is printed like any other.
			    mCursor = mContext.getContentResolver().query(RecentViewGoodsUri.CONTENT_URI, null,
			    "goodsId=?", new String[] { goods.getGoodsId() }, null);
			    ContentValues values=new ContentValues();
			    // Both branches write the same columns, so each goods id keeps one row whose
			    // viewTimes is the estimated server time in seconds.
			    if (mCursor.getCount() > 0) {
			    	Logger.debug("SammydressUtil", "该商品为已浏览商品,更新相应属性");
					values.put("goodsId", goods.getGoodsId());
					values.put("goodsName", goods.getGoodsName());
					values.put("shopPrice", goods.getShopPrice());
					values.put("marketPrice", goods.getMarketPrice());
					values.put("originalImg", goods.getOriginalImg());
					values.put("originalImg", goods.getOriginalImg());
					values.put("savePerce", goods.getSavePerce());
					values.put("image_size_jsonobject_str", goods.getImageSizeJsonobjectStr());
					values.put("viewTimes", getTimeInSeconds2()+"");
					values.put("shop_extra_price", goods.getShopExtraPrice());
					values.put("promote_zhekou", goods.getPromoteZhekou());
					int affectRows=mContext.getContentResolver().update(RecentViewGoodsUri.CONTENT_URI, values, "goodsId=?", new String[]{goods.getGoodsId()});
					Logger.debug("SammydressUtil", "成功增加商品至最近浏览商品，受影响rows-->"+affectRows);
					
			     } else {
					values=new ContentValues();
					values.put("goodsId", goods.getGoodsId());
					values.put("goodsName", goods.getGoodsName());
					values.put("shopPrice", goods.getShopPrice());
					values.put("marketPrice", goods.getMarketPrice());
					values.put("originalImg", goods.getOriginalImg());
					values.put("originalImg", goods.getOriginalImg());
					values.put("savePerce", goods.getSavePerce());
					values.put("image_size_jsonobject_str", goods.getImageSizeJsonobjectStr());
					values.put("viewTimes", getTimeInSeconds2()+"");
					values.put("shop_extra_price", goods.getShopExtraPrice());
					values.put("promote_zhekou", goods.getPromoteZhekou());
					Uri insertUri=mContext.getContentResolver().insert(RecentViewGoodsUri.CONTENT_URI, values);
					Logger.debug("SammydressUtil", "成功增加商品至最近浏览商品，受影响uri-->"+insertUri);
			   }
			  } catch (Exception e) {
				e.printStackTrace();
			  }finally{
				   // The cursor is closed in finally even when the update or insert fails.
				   if(mCursor!=null){
					 mCursor.close();
				   }
			  }
	}
	
	


}
