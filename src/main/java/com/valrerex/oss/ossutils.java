/*
 * Downloads objects from a private OSS bucket to local files, signing each request with a token
 * fetched from the app's own server. The static block sets the Beijing endpoint and private ACL
 * for all clients, and the constructor binds the application context and creates the bucket. Each
 * load method first installs a TokenGenerator on the shared bucket and then downloads. The
 * generator posts the text to sign, the current username and a member name to the token endpoint,
 * and returns the reply as the signature.
 */
package com.valrerex.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.valrerex.JY_11dwApplication;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.YLog;

import org.json.JSONObject;

public class ossutils {
	private String tag = "ossutils";
	public OSSBucket sampleBucket;
	public Context context;
    static {
        // 设置全局默认的endpoint
        OSSClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        // 设置全局的存储空间acl
        OSSClient.setGlobalDefaultACL(AccessControlList.PRIVATE);

    }
    public ossutils(Context _ctext)
    {
    	context = _ctext;
		OSSClient.setApplicationContext(context.getApplicationContext());		
		// One bucket per instance; each load call replaces its token generator, so signing uses
		// the member name of the most recent call.
		sampleBucket = new OSSBucket("zwwlanxin");
		
    }
    /**
     * Blocks until objectkey is written to filepath; returns true on success and false on
     * OSSException.
     */
    public boolean loadImage(final String filepath,String objectkey) {
    	
    	YLog.i(tag, "filepath:" + filepath); 
    	 
    	final JY_11dwApplication app = (JY_11dwApplication) context
				.getApplicationContext();
    	String _memberusername = ((JY_11dwApplication) app).getCurrentUsername();
    	// 对象键形如 "成员名:键"
    	if(objectkey.contains(":"))
    	{
    		// Splits on the first colon: "m1:img/a.jpg" gives member "m1" and key "img/a.jpg";
    		// with no colon the current user is the member and the key is unchanged.
    		_memberusername = objectkey.substring(0, objectkey.indexOf(":"));
    		YLog.i(tag, "_memberusername:" + _memberusername); 
    		objectkey =  objectkey.substring(objectkey.indexOf(":") + 1);
    	}
    	// Copied into a final local so the anonymous generator can capture it.
    	final String membername = _memberusername;  
		sampleBucket.setBucketTokenGen(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// Method, MD5, content type and date each end with a newline, while the OSS
				// headers run straight into the resource.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				String json = "";
				try {
					JSONObject obj = new JSONObject();
					obj.put("username", ((JY_11dwApplication) app)
									.getCurrentUsername());
					obj.put("content", content);
					obj.put("membername", membername);
					json = obj.toString();
				} catch (Exception e) {

				}
				;
				// If building the JSON threw, json is still empty and is posted anyway; the
				// server's reply is returned unchanged as the token.
				String result = new HttpClientUti(context).Post(
						json,
						"http://api.example:6111/osstoken",
						app);
				YLog.i(tag, "generateToken content:" + content); 
				YLog.i(tag, "generateToken received"); 
				return result;
			}
		});

		OSSFile ossFile = new OSSFile(sampleBucket, objectkey);
		
		try {
			ossFile.downloadTo(filepath);
			YLog.i(tag, "ossfile loaded ok "); 
			return true;
		} catch (OSSException e) {
			YLog.i(tag, "ossfile loaded err "); 
			// The stack trace prints only when YLog.canlog is set.
			if (com.valrerex.Utility.YLog.canlog) {
				e.printStackTrace();
			}
			return false;
		}
    			
	}
    /**
     * Same flow as loadImage, but the member name is passed in and objectkey is used whole, with
     * no colon split.
     */
    public boolean loadImageByCheck(final String filepath,String objectkey,final String membername) {
    	  
    	YLog.i(tag, "filepath:" + filepath); 
    	 
		sampleBucket.setBucketTokenGen(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) { 
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				String json = "";
				final JY_11dwApplication app = (JY_11dwApplication) context
						.getApplicationContext();
				try {
					JSONObject obj = new JSONObject();
					obj.put("username", ((JY_11dwApplication) app)
									.getCurrentUsername());
					obj.put("content", content);
					obj.put("membername", membername);
					json = obj.toString();
				} catch (Exception e) {

				}
				;
				String result = new HttpClientUti(context).Post(
						json,
						"http://api.example:6111/osstoken",
						app);
				YLog.i(tag, "generateToken content:" + content); 
				YLog.i(tag, "generateToken received"); 
				return result;
			}
		});
		OSSFile ossFile = new OSSFile(sampleBucket, objectkey);

		try {
			ossFile.downloadTo(filepath);
			YLog.i(tag, "ossfile loaded ok "); 
			return true;
		} catch (OSSException e) {
			YLog.i(tag, "ossfile loaded err "); 
			if (com.valrerex.Utility.YLog.canlog) {
				e.printStackTrace();
			}
			return false;
		}
    			
	}
}
