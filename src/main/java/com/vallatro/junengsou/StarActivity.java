package com.vallatro.junengsou;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.vallatro.junengsou.entity.SearchCategory;
import com.vallatro.junengsou.entity.SearchSite;
import com.vallatro.junengsou.utils.SqliteUtil;

import java.io.File;
import java.util.List;

/**
 * Splash screen that fills the local search_category and search_site tables from Bmob on first
 * run, then opens MainActivity.
 */
public class StarActivity extends Activity
{
	/**
	 * Runs getAllSource away from the UI thread, so the two local table queries do not block
	 * onCreate.
	 */
	private Thread myThread=new Thread()
	{
		@Override
		public void run() {
			
			getAllSource();
		}
	};
	private String sourcePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_star);
		// Must run before the thread starts, because the downloads and the stored icon paths are
		// built from sourcePath.
		createSDCardDir();
		SqliteUtil.openOrCreateDB();
		
		myThread.start();//开启线程
		
	}

	
	private void toMain() {
		
		
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	
	/**
	 * If external storage is not mounted, sourcePath stays null.
	 */
	private void createSDCardDir() {
		  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
		      //判断这个路径是否存在,不存在的话创建 
		        // 创建一个文件对象，用于存放文件
		        File sdcardDir = Environment.getExternalStorageDirectory();  
		        //得到一个路径，内容是sdcard的文件夹路径和名字
		         String path = sdcardDir.getPath() + "/cardImagers";  
		        File path1 = new File(path);  
		        //若路径不存在，则创建一个路径
		        if(!path1.exists()) 
		        { 
		             path1.mkdirs();  
		             sourcePath=path;} 
		        else
		        {
		        	sourcePath=path;
		        }
		       
		      }

		
	}
	//开启开启线程条件为：判断 有无数据  ，无，就放进去；有，就直接跳进主页面
	private int count;
	/**
	 * counts is the total number of downloads started for the rows of both queries (two for each
	 * category, one for each site), and count is the number of ended downloads. toMain runs when
	 * the two are equal.
	 */
	private int counts;
	private void getAllSource() {
		
		
	SQLiteDatabase db=SqliteUtil.openOrCreateDB();
		
		
		  //查询搜索分类	
		String sql="SELECT * FROM search_category";
		final Cursor cursor = db.rawQuery(sql, null);
		
		// Fetches only when the table is empty, so rows are inserted once and never refreshed.
		if(cursor.getCount()==0)
		{
		BmobQuery<SearchCategory> bmobQuery=new BmobQuery<SearchCategory>();
		bmobQuery.setLimit(20);
		bmobQuery.order("rank");
		bmobQuery.findObjects(this, new FindListener<SearchCategory>()
				{
				@Override
				
				public void onSuccess(List<SearchCategory> categories) {
					

					counts+=categories.size()*2;
					for (SearchCategory s: categories)
					{
						
					downloadFile(s.getIcon());
					downloadFile(s.getBackground());
					
					
					ContentValues cv=new ContentValues();
					cv.put("type", s.getType());
					cv.put("class_name", s.getClassName());
					cv.put("rank",s.getRank());
					// Uses the same sourcePath and file name as downloadFile, so the stored path
					// points at the downloaded file.
					cv.put("icon",sourcePath+"/"+ s.getIcon().getFilename());
					cv.put("background", sourcePath+"/"+s.getBackground().getFilename());
					db.insert("search_category", null, cv);
					}
				}
					@Override
					public void onError(int code, String msg) {
						
						Toast.makeText(StarActivity.this, "网络异常,请关闭重试", Toast.LENGTH_SHORT).show();
					}
				});
		}
				
		  //查询搜索网站	
		String sql1="SELECT * FROM search_site";
		final Cursor cursor1=db.rawQuery(sql1,null);
		if(cursor1.getCount()==0)
		{
			
		BmobQuery<SearchSite> bmobQuery=new BmobQuery<SearchSite>();
		// At most 50 sites, in rank order.
		bmobQuery.setLimit(50);
		bmobQuery.order("rank");
		bmobQuery.findObjects(this, new FindListener<SearchSite>()
				{
				@Override
				public void onSuccess(List<SearchSite> sites) {
					
					counts+=sites.size();
					for (SearchSite s: sites)
					{ 
					downloadFile(s.getLogo());
					
					ContentValues cv=new ContentValues();
					cv.put("key", s.getKey());
					cv.put("name", s.getName());
					cv.put("url", s.getUrl());
					cv.put("rank", s.getRank());
					cv.put("type", s.getType());
					cv.put("logo", sourcePath+"/"+s.getLogo().getFilename());
					db.insert("search_site", null, cv);
					}
			
				}
					@Override
					public void onError(int code, String msg) {
						
						Toast.makeText(StarActivity.this, "网络异常,请关闭重试", Toast.LENGTH_SHORT).show();
					}
				});
		} else if (cursor.getCount()!=0) {
		// This is the only direct way into MainActivity. When either table was empty, the move to
		// MainActivity depends on the download count instead.
		toMain();
	    }
		cursor.close();
		cursor1.close();
		
				}

	/**
	 * Saves under sourcePath using the server file name. Each ended download, failed or not,
	 * advances count.
	 */
	protected void downloadFile(final BmobFile bmobFile) {
		File saveFile=new File(sourcePath,bmobFile.getFilename());
		bmobFile.download(this, saveFile,new DownloadFileListener() {

			@Override
			public void onSuccess(String savePath) {
				
				count++;
				if(count==counts)
				{
					toMain();
				}
			}

			@Override
			public void onFailure(int code, String msg) {

				// A failed download still advances count, so the main page opens once every
				// download has ended.
				Toast.makeText(StarActivity.this, "网络异常："+code, Toast.LENGTH_SHORT).show();
				count++;
				if(count==counts)
				{
					toMain();
				}
			}
		});
		
	}
	

}
