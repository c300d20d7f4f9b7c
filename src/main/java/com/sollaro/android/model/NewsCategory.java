/*
 * Holds an id and display name for a news category and sorts special ids ahead of named ones.
 */
package com.sollaro.android.model;

/**
 * Model class for News Category elements
 */
public class NewsCategory implements Comparable {

	public String id;
	public String name;
	
	public NewsCategory() {}
	
	public NewsCategory(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	/**
	 * The raw Comparable takes any Object, so comparing with a non-NewsCategory throws
	 * ClassCastException, and a null id throws NullPointerException.
	 */
	public int compareTo( Object o )
	{
	    // category "-1" sorts first, then "0", the rest by name
		NewsCategory nc = (NewsCategory) o;
		
	    if ( nc.id.equals("-1") )
	        return 1;
	    if ( id.equals("-1") )
	        return -1;

	    if ( id.equals("0") && nc.id.equals("-1") )
	        return 1;
	    if ( id.equals("-1") && nc.id.equals("0") )
	        return -1;

	    if ( id.equals("0") && !nc.id.equals("-1") )
	        return -1;
	    if ( !id.equals("-1") && nc.id.equals("0") )
	        return 1;
	    
	    // Plain String order is case-sensitive, so "Zinc" sorts before "copper".
	    return name.compareTo( nc.name );
	} 
}
