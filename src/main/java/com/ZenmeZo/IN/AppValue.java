/*
 * Application subclass that holds one int id, read and written through getId and setId.
 */
package com.ZenmeZo.IN;

import android.app.Application;

public class AppValue extends Application {

	int id;

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

    }
