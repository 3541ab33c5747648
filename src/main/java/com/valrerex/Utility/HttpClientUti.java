/*
 * Sends HTTP GET and POST requests through a new DefaultHttpClient on each call and returns the
 * response body as a string, blocking until the exchange ends. Get and Post add a "useragents"
 * header taken from the application token. They pass their result through
 * httpRequestResultDoWidth, which swaps the body for a "fail:" marker when no response arrived,
 * the status is not 200, or the body reports a token failure. Errors become a FailNetConnectAlarm
 * posted to the UI thread, where netFailAlarm turns the text into a toast or opens the login
 * screen. For this reason the context must be an Activity.
 */
package com.valrerex.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrerex.ActivityUserLogin;
import com.valrerex.JY_11dwApplication;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * httpclient类型的请求工具类
 *
 */
public class HttpClientUti {
    /**
     * Used by the alarm paths: it is cast to Activity to post to the UI thread, used to show
     * toasts, and used to start the login activity.
     */
    private Context context;
    static String tag = "HttpClientUti";
    public HttpClientUti(Context context)
    {
        this.context=context;
    }
    /**
     * Plain GET with no token header and no status check, so the body is returned for any status
     * code. After an exception it returns null, once the alarm carrying the exception message has
     * been queued.
     */
    public String get(String url)
    {
    	String getVal=null;
		try {
			HttpClient client = new DefaultHttpClient();
		    //get这个请求
			HttpGet get=new HttpGet();
			//get请求的地址uri
			get.setURI(new URI(url));
			//client执行http请求并返回response
			HttpResponse response=client.execute(get);
		    getVal=EntityUtils.toString(response.getEntity(),"UTF-8");
		    YLog.i(tag,url+"\r\nget succ:\r\n"+getVal);
		} catch (Exception e) {
			YLog.i(tag,"\r\n get url httperror:"+url+"\r\n"+e.getMessage()+"\r\n");
			Activity a = ((Activity)this.context);
			a.runOnUiThread(new FailNetConnectAlarm(e.getMessage()));
			e.printStackTrace();
		} 
        return getVal;
    }
    /**
     * GET with the token header. An exception returns null at once and skips the result check.
     * Otherwise the body is handed to httpRequestResultDoWidth, so a 404 page becomes
     * "fail:httprequesterror" and a 200 body containing "userlogouted" becomes "fail:httperror".
     */
    public String Get(String url,JY_11dwApplication app) {
    	HttpResponse response;
		String getVal=null;
		try {
			HttpClient client = new DefaultHttpClient();
		    //get这个请求
			HttpGet get=new HttpGet();
			//get请求的地址uri
			get.setURI(new URI(url));
			get.addHeader("useragents", app.getToken());
			//client执行http请求并返回response
			response=client.execute(get);
		    getVal=EntityUtils.toString(response.getEntity(),"UTF-8");
		    YLog.i(tag,url+"\r\nget succ:\r\n"+getVal);
		} catch (Exception e) {
			YLog.i(tag,"\r\n get url httperror:"+url+"\r\n"+e.getMessage()+"\r\n");
			Activity a = ((Activity)this.context);
			a.runOnUiThread(new FailNetConnectAlarm(e.getMessage()));
			e.printStackTrace();
			return null;
		} 
		return this.httpRequestResultDoWidth(response,getVal);
	}
	/**
	 * POST of a JSON string with the token header. A 200 status gives the body. Any other status
	 * sets "error:posterror", which the final check then replaces with "fail:httprequesterror". An
	 * exception before a response arrives leaves res null, which also ends as
	 * "fail:httprequesterror".
	 */
	public String Post(String json,String url,JY_11dwApplication app){
		YLog.e(tag,"\r\n开始POST:"+url+"\r\n"+url+",params:"+json);
		String re="";
	    HttpClient client = new DefaultHttpClient();
	    HttpPost post = new HttpPost();
	    post.addHeader("Content-Type", "application/json");
	    post.addHeader("charset", HTTP.UTF_8);
	    post.addHeader("useragents", app.getToken());
	    int statuscode;
	    HttpResponse res=null;
	    try {
	    	post.setURI(new URI(url));
	    	post.setEntity(new StringEntity(json,HTTP.UTF_8));
	    	res=client.execute(post);
	    	statuscode=res.getStatusLine().getStatusCode();
	    	if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	    	{
	    		HttpEntity entity =res.getEntity(); 
	    	    // Uses the charset named in the response's Content-Type and falls back to UTF-8
	    	    // when none is given.
	    	    String charset = EntityUtils.getContentCharSet(entity);
	    	    re=EntityUtils.toString(entity, charset != null ? charset : HTTP.UTF_8);
	        }
	        else
	        {
	        	YLog.e(tag,"\r\n返回错误码:"+url+"\r\n"+url+"\r\n"+statuscode+"\r\n");
	        	re="error:posterror";
	        }
	    }
	    catch(Exception e)
	    {
	    	YLog.e(tag,"\r\n post url httperror:"+url+"\r\n"+e.getMessage()+"\r\n");
	    	Activity a = ((Activity)this.context);
			a.runOnUiThread(new FailNetConnectAlarm(e.getMessage()));
	    	e.printStackTrace();
	    }    
	    YLog.i(tag,"\r\n post("+url+")结果:"+re+"\r\n");
	    return this.httpRequestResultDoWidth(res,re);
	}
	/**
	 * Same POST as Post, but without the token header and without httpRequestResultDoWidth.
	 * Callers therefore see the raw body, "error:posterror" for a non-200 status, or the empty
	 * string after an exception.
	 */
	public String PostNotoken(String json,String url){
		YLog.e(tag,"\r\n开始POST:"+url+"\r\n"+url+"\r\nparams:"+json+"\r\n");
		String re="";
	    HttpClient client = new DefaultHttpClient();
	    HttpPost post = new HttpPost();
	    post.addHeader("Content-Type", "application/json");
	    post.addHeader("charset", HTTP.UTF_8);
	    int statuscode;
	    HttpResponse res=null;
	    try {
	    	post.setURI(new URI(url));
	    	post.setEntity(new StringEntity(json,HTTP.UTF_8));
	    	res=client.execute(post);
	    	statuscode=res.getStatusLine().getStatusCode();
	    	if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	    	{
	    		HttpEntity entity =res.getEntity(); 
	    	    String charset = EntityUtils.getContentCharSet(entity);
	    	    re=EntityUtils.toString(entity, charset != null ? charset : HTTP.UTF_8);
	        }
	        else
	        {
	        	YLog.e(tag,"\r\n返回错误码:"+url+"\r\n"+statuscode+"\r\n");
	        	re="error:posterror";
	        }
	    }
	    catch(Exception e)
	    {
	    	YLog.e(tag,"\r\n post url httperror:"+url+"\r\n"+e.getMessage()+"\r\n");
	    	Activity a = ((Activity)this.context);
			a.runOnUiThread(new FailNetConnectAlarm(e.getMessage()));
	    	e.printStackTrace();
	    	e.printStackTrace();
	    }
	    YLog.i(tag,"\r\n post("+url+")结果:"+re+"\r\n");
	    return re;
	}
	/**
	 * Decides the final string in this order. No response gives "fail:httprequesterror" and raises
	 * no alarm. A non-200 status queues the "!200" toast and gives the same marker. A 200 body
	 * containing "usercheckfail" or "userlogouted" queues the "notoken" alarm and gives
	 * "fail:httperror". Anything else is returned unchanged. The result must be non-null whenever
	 * the status is 200.
	 */
	public String httpRequestResultDoWidth(HttpResponse response,String result){
		//对http返回结果做一次封装以便显示,检查是否是token错误或已注销，如果是就跳转到登录
		if(response!=null)
		{
			if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				if(result.contains("usercheckfail")||result.contains("userlogouted"))
				{
					try{
						
						Activity a = ((Activity)this.context);
						a.runOnUiThread(new FailNetConnectAlarm("notoken"));
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					result="fail:httperror";
				}
				
			}
			else
			{
				Activity a = ((Activity)this.context);
				a.runOnUiThread(new FailNetConnectAlarm("!200"));
				result="fail:httprequesterror";
			}
		}else
		{
			result="fail:httprequesterror";
		}
	
		return result;
	}
	/**
	 * Runs on the UI thread through FailNetConnectAlarm, because toasts need it. Each check is a
	 * separate substring test on the error text, so text matching none of them shows nothing and
	 * text matching several shows each toast.
	 */
	private void netFailAlarm(String tryerror)
    {
    	if(tryerror.contains("No address associated with hostname"))
    	{
    		try{
    			Toast.makeText(this.context.getApplicationContext(), "无法连接到服务器，请检查您的网络设置", Toast.LENGTH_LONG).show();
    		}
    		catch(Exception ex)
    		{
    			YLog.e(tag,"netFailAlarm:"+ex.getMessage());
    		}
    	}
    	if(tryerror.contains("!200"))
    	{
    		try{
    			Toast.makeText(this.context.getApplicationContext(), "网络请求收到错误的返回码", Toast.LENGTH_LONG).show();
    		}
    		catch(Exception ex)
    		{
    			YLog.e(tag,"netFailAlarm:"+ex.getMessage());
    		}
    	}	
    	if(tryerror.contains("Connection to")&&tryerror.contains("refused"))
    	{
    		try{
    			Toast.makeText(this.context.getApplicationContext(), "网络连接被拒绝，可能连接了不能上网的WIFI", Toast.LENGTH_LONG).show();
    		}
    		catch(Exception ex)
    		{
    			YLog.e(tag,"netFailAlarm:"+ex.getMessage());
    		}
    	}
    	if(tryerror.contains("notoken"))
    	{
    		try{
    			Toast.makeText(this.context.getApplicationContext(), "你的帐号已下线，请重新登录", Toast.LENGTH_LONG).show();
    			
    			// Started from the Activity context itself, so the intent needs no new-task flag.
    			Intent intent = new Intent();
    			intent.setClass(this.context, ActivityUserLogin.class);
    			this.context.startActivity(intent);
    		}
    		catch(Exception ex)
    		{
    			YLog.e(tag,"netFailAlarm:"+ex.getMessage());
    		}
    	}
    }
    private static ViewGroup getRootView(Activity context) {
        return (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }
    /**
     * A non-static inner class, so run calls netFailAlarm on the HttpClientUti that created it and
     * uses that instance's context.
     */
    class FailNetConnectAlarm implements Runnable {
    	String neterrorstr;
    	public FailNetConnectAlarm(String errorStr)
    	{
    		this.neterrorstr=errorStr;
    	}
    	public void run() {
	    	netFailAlarm(this.neterrorstr);
    	}
    	
    }
}
