/*
 * Reads the protocol, domain name, base-domain list and thumbnailer URL from a domain config
 * object. From these it builds the base URL and tests whether a URL belongs to one of the base
 * domains.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainConfig {
    private String domainName;
    private String protocol;
    private String base_url;
    private String thumb_base_url;
    private JSONArray baseDomainNames;
    private String thumbnailerURL;

    public DomainConfig(JSONObject config_domain){
        this.protocol = JsonParser.getString(config_domain, "protocol");
        this.domainName = JsonParser.getString(config_domain, "name");
        this.baseDomainNames = JsonParser.getJSONArray(config_domain, "baseDomainNames");

        String thumbnailURL = JsonParser.getString(config_domain, "thumbnailerURL");
        if (thumbnailURL != null)
            this.thumb_base_url =  thumbnailURL;
        if (this.protocol != null && this.domainName != null )
            this.base_url =  this.protocol + "://" + this.domainName;

    }
    // Check if the url belongs to one of the base domains:
    public boolean urlIsWIthinDomain(String url){
        boolean isWithinDomain = false;

        if (url != null && this.baseDomainNames != null && this.baseDomainNames.length() > 0){
            int length = this.baseDomainNames.length();
            for (int i= 0; i< length; i++){
                String baseDomainName = JsonParser.getString(this.baseDomainNames, i);
                if (baseDomainName != null && url.contains(baseDomainName)){
                    isWithinDomain = true;
                    break;
                }
            }

        }
        return isWithinDomain;
    }
    public String getBaseUrl(){
        return this.base_url;
    }
}
