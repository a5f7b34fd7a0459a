/*
 * List item carrying an author name, author avatar and teaser, reporting the fixed list type 49.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class AufmacherExtensions extends ListObject {
    private String _author;
    private String _author_avatar;
    private String _teaser;

    public AufmacherExtensions(String _author, String _author_avatar, String _teaser) {
        this._author = _author;
        this._author_avatar = _author_avatar;
        this._teaser = _teaser;
    }

    public String get_author() {
        return _author;
    }

    public String get_author_avatar() {
        return _author_avatar;
    }


    public String get_teaser() {
        return _teaser;
    }


    public int getListType() {
        return 49;
    }
}
