/*
 * Wraps a log4j Logger named after the application class and forwards messages only while canlog
 * is true; setCanlog switches this at run time.
 */
package com.valrerex.Utility;

import com.valrerex.JY_11dwApplication;

import org.apache.log4j.Logger;

public class Log4jFactory {
	
	private boolean canlog=false;
	private Logger log = Logger.getLogger(JY_11dwApplication.class); 
	public Log4jFactory(boolean canlog)
	{
		this.canlog=canlog;
	}
	public void setCanlog(boolean canlog)
	{
		this.canlog=canlog;
	}
	public void error(String obj)
	{
		if(this.canlog)
		{
			log.error(obj);
		}
	}
	public void info(String obj)
	{
		if(this.canlog)
		{
			log.info(obj);
		}
	}
	/**
	 * The tag argument is not used: a fixed YLog marker line is written first, then the message
	 * goes to log4j with CRLF appended.
	 */
	public void i(String tag,String Log)
	{
		if(this.canlog)
		{
			YLog.i("Log4jFactory","Log4jFactory.i running....................................................................");
			log.info(Log+"\r\n");
		}
	}

}
