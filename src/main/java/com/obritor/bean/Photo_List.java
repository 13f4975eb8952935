/*
 * Holds one image string; toString returns it, so it prints as the bare image value.
 */
package com.obritor.bean;

public class Photo_List {
	public Photo_List(String image){
		this.image =image;
	}
public String image;

public Photo_List(){
	this.image=image;
}

@Override
public String toString() 
{
	return this.image;
}

}
