package com.valrerex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ActivityFriendSearch extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friend_search, menu);
        return true;
    }
}
