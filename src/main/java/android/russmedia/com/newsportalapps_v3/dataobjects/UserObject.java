/*
 * Serializable record of a logged-in user, which User stores as a string and rebuilds on every
 * read. It holds identity fields and two credential pairs: hash/token, and WordPress cookie name
 * and value, which User.autologin chooses between. It also holds subscription flags, a PUR consent
 * map and an embed provider list. Every field is public and mutable, and the constructor takes all
 * of them.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserObject implements Serializable {

	/**
	 * An explicit serialVersionUID makes Java serialization compare this fixed value instead of
	 * one computed from the class shape.
	 */
	private static final long 	serialVersionUID 	            = 3112170668801026149L;
	public String       		user_login			            = null;
	public String       		user_id				            = null;
	public String       		user_nice_name		            = null;
	public String       		user_email			            = null;

	public String       		hash				            = null;
	public String       		token				            = null;
	
	public String				wp_cookiename		            = null;
	public String				wp_cookie			            = null;

	public boolean				user_pur			        	= false;
	public boolean				user_plus			        	= false;
    public boolean				user_vn			                = false;
    public boolean				user_neue			            = false;

    /**
     * Maps provider keys to consent values, where 1 means granted for User.getProvider and
     * hasPurPermission. Null makes hasPurPermission grant every key.
     */
    public HashMap<String, Integer>  user_pur_consent_int       = null;
    /**
     * User.allProvider iterates this list, so it must be non-null when that method is called.
     */
    public ArrayList<EmbedProviderModel>  embed_provider        = null;
	
	public String				piano_userRef		            = null;

	public UserObject(String user_login, String user_id, String user_nice_name,
			String user_email, String hash, String token, String wp_cookiename,
			String wp_cookie, boolean user_pur, boolean user_plus, boolean user_vn, boolean user_neue, HashMap<String, Integer> user_pur_consent_int, ArrayList<EmbedProviderModel>embed_provider, String piano_userRef) {
		super();
		this.user_login = user_login;
		this.user_id = user_id;
		this.user_nice_name = user_nice_name;
		this.user_email = user_email;
		this.hash = hash;
		this.token = token;
		this.wp_cookiename = wp_cookiename;
		this.wp_cookie = wp_cookie;
		this.user_pur = user_pur;
		this.user_plus = user_plus;
        this.user_vn = user_vn;
        this.user_neue = user_neue;
		this.user_pur_consent_int = user_pur_consent_int;
		this.embed_provider = embed_provider;
		this.piano_userRef = piano_userRef;
	}
}
