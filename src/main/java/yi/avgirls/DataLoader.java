/*
 * Static helpers that read the entry list and images from external storage, bundled assets or an
 * HTTP server reached by POST. Lists come as JSON arrays, and GetListFromJSon turns them into
 * ImageAndText objects. A server list that parses is written back to storage so later starts can
 * read it locally. Failures are mostly logged and become an empty list, a null string or a null
 * Drawable, so callers check sizes and nulls rather than catch. Asset and network access go
 * through the MyApplication instance.
 */
package yi.avgirls;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
	// 返回新列表中不在原列表里的条目（按Id比较）
	public static List<ImageAndText> addList(List<ImageAndText> lst1,
			List<ImageAndText> lst2) {
		List<ImageAndText> result = new ArrayList<ImageAndText>();

		for (int i = 0; i < lst2.size(); i++) {
			Boolean bFound = false;
			// The inner loop does not stop at the first match, so the cost is the size of lst1
			// times the size of lst2. Two lst2 entries with the same unseen Id are both returned.
			for (int k = 0; k < lst1.size(); k++) {
				if (lst1.get(k).getId().equals(lst2.get(i).getId())) {
					bFound = true;
				}
			}
			if (bFound == false) {
				result.add(lst2.get(i));
			}
		}
		return result;

	}

	public static List<String> AddList(List<String> lst1, List<String> lst2,
			Boolean bRepeat) {
		// lst1 only filters and is never copied into the result. Example: lst1 [a, b] and lst2 [b,
		// c] give [c], or [b, c] when bRepeat is true.
		List<String> result = new ArrayList<String>();
		// 不允许重复时只取原列表中没有的项
		for (int i = 0; i < lst2.size(); i++) {
			if (bRepeat == true) {
				result.add(lst2.get(i));
			} else {
				if (lst1.contains(lst2.get(i)) == false) {
					result.add(lst2.get(i));
				}
			}

		}
		return result;

	}

	/*
	 * 从服务器获取图片名
	 */
	public static List<String> GetImageNameFromServer(String id) {
		// The reply goes through the main list's JSON reader, so each element's PicUrl becomes one
		// returned string. No network, or any failure, gives an empty list.
		List<String> lstDrawable = new ArrayList<String>();
		if (IsConnectNetwork() == false) {
			return lstDrawable;
		}
		String strUrl = Constant.IMAGES_INFOLDER; // 请求的URL地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));

		String strResult = GetDataByUrl(params, strUrl);

		List<ImageAndText> lst = GetListFromJSon(strResult);
		for (int i = 0; i < lst.size(); i++) {
			lstDrawable.add(lst.get(i).getImageUrl());
		}

		return lstDrawable;
	}

	/*
	 * 从assets下读取图片名称
	 */
	public static List<String> GetImageNameFromAssets(String strUrl) {
		AssetManager asset = MyApplication.getInstance().getAssets();
		List<String> lstDrawable = new ArrayList<String>();
		try {
			String[] names = asset.list(strUrl);// assets下的图片集
			if (names != null) {
				for (String name : names) {
					// Names containing the face file name are left out of the result.
					if (name.contains(Constant.FACE_FILENAME) == false) {
						lstDrawable.add(name);
					}
				}
			}

		} catch (IOException e) {
			Log.e("", e.getMessage());
		}
		return lstDrawable;
	}

	/*
	 * 从sd卡指定目录下加载图片名称
	 */
	public static List<String> GetImageNameFromSD(String strFolder) {
		List<String> lstDrawable = new ArrayList<String>();
		File path = new File(Constant.APP_FOLDER + File.separator + strFolder);
		if (path.exists()) {
			String[] fileList = path.list();
			for (int i = 0; i < fileList.length; i++) {
				// Same face-name exclusion as the assets listing.
				if (fileList[i].contains(Constant.FACE_FILENAME) == false) {
					lstDrawable.add(fileList[i]);
				}
			}

		}
		return lstDrawable;
	}

	/*
	 * 从本地加载图片
	 */
	public static Drawable ReadDrawableFromSdcard(File file) {
		// If the file cannot be opened, the stream stays null and is passed on as null.
		FileInputStream bmpFile = null;
		try {
			bmpFile = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return createDrawableAndClose(bmpFile, file.getName());
	}

	// 从URL中获取文件名
	public static String GetFileNameFromURL(String url) {
		// Takes everything after the last slash. Example: a path ending in /a/b.jpg gives b.jpg.
		// With no slash, lastIndexOf gives -1 and the whole string is returned.
		String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		return filename;
	}

	/*
	 * 从Asset中获取列表
	 */
	public static List<ImageAndText> GetListFromAssets() {
		// 本地列表
		String strJson = DataLoader
				.GetJsonFromAssets(Constant.MAIN_LIST_ONASSEST);
		List<ImageAndText> lst = DataLoader.GetListFromJSon(strJson);
		return lst;
	}

	/*
	 * 从SDCard中获取列表
	 */
	public static List<ImageAndText> GetListFromSDCard() {
		// A missing file gives null JSON from GetJsonFromSD, which GetListFromJSon turns into an
		// empty list. Unmounted storage gives the same empty result.
		List<ImageAndText> lst = new ArrayList<ImageAndText>();
		// 本地列表
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String strSDJsonList = DataLoader.GetJsonFromSD(
					Constant.APP_FOLDER, Constant.MAIN_LIST_ONASSEST);

			lst = DataLoader.GetListFromJSon(strSDJsonList);

		}
		return lst;
	}

	/*
	 * 从服务器获取列表
	 */
	public static List<ImageAndText> GetListFromServer() {
		List<ImageAndText> lst = new ArrayList<ImageAndText>();

		if (IsConnectNetwork() == false) {
			return lst;
		}
		String strUrl = Constant.MAIN_LIST_ONSERVER; // 请求的URL地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", ""));

		// A response that parses to entries overwrites list.json on SD. The next
		// GetListFromSDCard sees this server list; a failed or unreadable response keeps the old one.
		String strResult = GetDataByUrl(params, strUrl);
		lst = GetListFromJSon(strResult);
		// 将列表保存到SD卡上
		if (lst.size() > 0) {
			SaveTextToSD(Constant.APP_FOLDER, Constant.MAIN_LIST_ONASSEST,
					strResult);
		}
		return lst;
	}

	/*
	 * 通过连接判断是否能连接网络
	 */
	public static Boolean IsConnectNetwork() {
		// Checks only that an active network is available, not that the server answers, so
		// GetDataByUrl can still return null.
		Boolean networkStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			networkStatus = true;
		}

		return networkStatus;
	}

	/*
	 * 发送URL，取得返回数据
	 */
	public static String GetDataByUrl(List<NameValuePair> params, String strUrl) {
		// POST请求一个URL，取得其返回文本内容
		HttpPost httppost = new HttpPost(strUrl);

		HttpResponse httpResponse = null;
		// Post运行传送变量必须用NameValuePair[]数组储存
		try {
			// With null params the POST is sent with no body.
			if (params != null) {
				httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}
			// 建立一个客户端连接运行HttpPost对象
			HttpClient httpclient = new DefaultHttpClient();
			// 发送HTTP_POST请求
			httpResponse = httpclient.execute(httppost);
		} catch (UnsupportedEncodingException e) {
			Log.e("", e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("", e.getMessage());
		} catch (IOException e) {
			Log.e("", e.getMessage());
		}
		// 取得响应对象，请求失败时没有响应，返回null
		String strResult = null;
		// The body is read as UTF-8 whatever the status code, so any reply body reaches the caller
		// as text.
		try {
			// 读取响应内容
			if (httpResponse != null) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ParseException e) {
			Log.e("", e.getMessage());
		} catch (IOException e) {
			Log.e("", e.getMessage());
		}
		return strResult;
	}

	/*
	 * 从Json数据中取得列表
	 */
	public static List<ImageAndText> GetListFromJSon(String strJson) {
		List<ImageAndText> lstText = new ArrayList<ImageAndText>();
		if (strJson == null || strJson == "") {
			return lstText;
		}

		// A JSON error stops the loop, but entries parsed before it stay in the list. Example: if
		// element 3 is not an object, elements 0 to 2 are returned. Text that is not an array at
		// all gives an empty list.
		try {
			// 解析JSONArray对象
			JSONArray jsonArray = new JSONArray(strJson);

			// 从JsonArray对象中分析取出JsonObject对象
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Absent keys leave empty strings, so every setter below gets a non-null value.
				String strname = "";
				String strHeadurl = "";
				String strID = "";
				String strDesc = "";
				String strEName = "";
				String strTag = "";

				// 在分析取值时得先判断该字段是否存在
				if (jsonObject.has("Name")) {
					strname = jsonObject.getString("Name");
				}
				if (jsonObject.has("PicUrl")) {
					strHeadurl = jsonObject.getString("PicUrl");
				}
				if (jsonObject.has("Id")) {
					strID = jsonObject.getString("Id");
				}
				if (jsonObject.has("Desc")) {
					strDesc = jsonObject.getString("Desc");
				}
				if (jsonObject.has("EName")) {
					strEName = jsonObject.getString("EName");
				}
				if (jsonObject.has("Tag")) {
					strTag = jsonObject.getString("Tag");
				}

				ImageAndText t = new ImageAndText(strHeadurl, strname);
				t.setId(strID);
				t.setDesc(strDesc);
				t.setEname(strEName);
				t.setTag(strTag);
				lstText.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return lstText;
	}

	/*
	 * 从SD卡上读取JSon数据
	 */
	public static String GetJsonFromSD(String strFilePath, String FileName) {
		// The directory is created even though this only reads. A missing file returns null.
		String strJsonResult = null;
		File dir = new File(strFilePath);// 打开指定目录
		if (!dir.exists()) {// 如果目录不存在
			dir.mkdirs();
		}

		File mFile = new File(dir, FileName);// 读取文件夹下的指定文件
		if (mFile.exists()) {
			FileInputStream in;
			try {
				in = new FileInputStream(mFile);
				strJsonResult = readTextFile(in);
			} catch (FileNotFoundException e) {
				Log.e("", e.getMessage());
			}

		}
		return strJsonResult;
	}

	/*
	 * 将文本保存到SD卡上
	 */
	public static Boolean SaveTextToSD(String strFilePath, String FileName,
			String strContent) {
		// Null content, as from a failed request, leaves the file as it is.
		if (strContent == null) {
			return false;
		}
		File dir = new File(strFilePath);// 打开指定目录
		if (!dir.exists()) {// 如果目录不存在
			dir.mkdirs();
		}

		File mFile = new File(strFilePath, FileName);// 文件夹下的指定文件
		try {
			if (!mFile.exists()) {
				mFile.createNewFile();
			}

			// FileOutputStream truncates the file, so the new text replaces the old contents
			// completely. The writer uses the platform default charset.
			OutputStream outstream = new FileOutputStream(mFile);
			OutputStreamWriter out = new OutputStreamWriter(outstream);
			try {
				out.write(strContent);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("SaveTextToSD", e.getMessage());
			return false;
		}

	}

	/*
	 * 从Assets中读取Json数据
	 */
	public static String GetJsonFromAssets(String strUrl) {
		AssetManager asset = MyApplication.getInstance().getAssets();
		InputStream in;
		try {
			in = asset.open(strUrl);

		} catch (IOException e) {
			Log.e("GetJsonFromAssets", e.getMessage());
			return null;
		}
		// readTextFile reads the stream to its end and closes it when the read succeeds.
		return readTextFile(in);
	}

	/**
	 * Copies the stream in 1 KB chunks and decodes the bytes with the platform default charset. An
	 * IOException during reading is swallowed, and the bytes read so far are returned. The stream
	 * is closed only when reading finishes without error.
	 */
	public static String readTextFile(InputStream is) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = is.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			is.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	/*
	 * 从URL获取图片
	 */
	public static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			URL u = new URL(url);
			in = (InputStream) u.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = createDrawableAndClose(in, "src");
		return d;
	}

	/**
	 * Decodes the stream, then closes it.
	 */
	private static Drawable createDrawableAndClose(InputStream in, String srcName) {
		// The stream is closed after decoding, whether or not decoding produced a Drawable.
		Drawable d = Drawable.createFromStream(in, srcName);
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	/*
	 * 从Assets中读取图片
	 */
	public static Drawable readFromAssets(String pathAndname) {
		// Returns null when the asset cannot be opened.
		AssetManager asset = MyApplication.getInstance().getAssets();
		InputStream in;
		Drawable dr = null;
		try {
			in = asset.open(pathAndname);
		} catch (IOException e) {
			e.printStackTrace();
			return dr;
		}
		dr = createDrawableAndClose(in, "50e15e1067ae8.jpg");
		return dr;
	}

	/*
	 * 将网络图片保存在SDCard上
	 */
	public static void saveImageFile(String imageUrl, String strFolder,
			String strName) {
		// Does nothing unless external storage is mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		File dirPath = new File(Constant.APP_FOLDER + File.separator
				+ strFolder);

		if (!dirPath.exists())// 判断文件夹是否存在
		{
			dirPath.mkdirs();
		}

		File file = new File(dirPath, strName);

		FileOutputStream outStream = null;
		InputStream inStream = null;
		try {
			URL url = new URL(imageUrl);
			inStream = url.openStream();
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int n = 0;
			// Each 1 KB chunk is flushed as written. Any failure is only printed, so a partly
			// written file can remain.
			while ((n = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, n);
				outStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 取Assets下的图片
	 */
	public static Drawable GetDrawableFromAssets(String strFileANDPathName) {
		// Logs and returns null when the asset cannot be opened; otherwise decodes it with an
		// empty source name.
		AssetManager asset = MyApplication.getInstance().getAssets();
		InputStream in;
		try {
			in = asset.open(strFileANDPathName);
		} catch (IOException e) {
			Log.e("GetDrawableFromAssets", e.getMessage());
			return null;
		}

		return createDrawableAndClose(in, "");
	}
}
