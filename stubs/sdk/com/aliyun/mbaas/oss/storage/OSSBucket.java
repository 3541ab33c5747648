// Stand-in for the Aliyun OSS mbaas SDK's OSSBucket: a bucket name and its token generator.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSBucket {
	String name;
	TokenGenerator tokenGen;

	public OSSBucket(String name) {
		this.name = name;
	}

	public void setBucketTokenGen(TokenGenerator tokenGen) {
		this.tokenGen = tokenGen;
	}
}
