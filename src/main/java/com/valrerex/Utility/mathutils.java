/*
 * Generates random numbers that avoid repeated-digit patterns and certain leading digit groups,
 * and builds numeric usernames from them.
 */
package com.valrerex.Utility;

import java.util.Random;

public class mathutils {
	//获得start和end之间(不含两端)且未被过滤的随机数
	public static int getRandomByStartEnd(int start,int end)
	{
		Random rnd = new Random();
		int re=0;
		
		// Draws nextInt(end) until the value is strictly between start and end and passes the
		// filter. re starts at 0, so the loop runs at least once when start is not negative. end
		// must exceed start + 1 and 0, or no value qualifies and the loop never ends.
		while(re<=start||re>=end||filter(re))
		{
			re=rnd.nextInt(end);
		}
		
		return re;
	}
	//过滤包括888、666等重复数字的数，以及以400、138等号段开头的数
	private static boolean filter(int val)
	{
		
		boolean z = true;
		
		// Returns true when the decimal text contains any pattern in cfi or starts with any prefix
		// in ffi. For example, 4888123 contains "888" and 1385000 starts with "138", so both are
		// rejected.
		String valStr = String.valueOf(val);
		String[] cfi = {"888","666","5555","999","111111","222222",
						"333333","444444","777777","2255","00000000"};
		String[] ffi = {"400","138","133","139","135","137",
						"800","131","132","136","180","189","130"};
		
		for(String cfistr : cfi)
		{
			if(valStr.contains(cfistr))
				return z;
		}
		for(String cfistr : ffi)
		{
			if(valStr.indexOf(cfistr, 0)==0)
				return z;
		}
		
	
		return false;
	}
	
	//获得随机的用户名
	public static String getRandomUsername()
	{
		// Yields 7, 8 or 9, so maxint becomes that many nines, for example 9999999 for 7. The
		// username then lies between 300001 and maxint minus 1, which makes it 6 to ransize digits
		// long.
		int ransize = getRandomByStartEnd(6,10);//获得6-10之间(不含两端)的数
		//如果获得的数字小于10则数字返回最大值为长度数量个9
		int maxint = 1999999999;
		if(ransize<10)
		{
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<ransize;i++)
			{
				sb.append("9");
			}
			maxint=Integer.parseInt(sb.toString());
		}
		String randomUsername = String.valueOf(getRandomByStartEnd(300000,maxint));
		
		return randomUsername;
	}
}
