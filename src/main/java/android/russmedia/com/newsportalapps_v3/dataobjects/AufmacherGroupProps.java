/*
 * Plain record of the numbers and title that describe one group: category id, big position
 * divider, item count and section number.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class AufmacherGroupProps{
    public int cat_id;
    public int big_pos_divider;
    public int nr_of_items;
    public int section_nr;
    public String title;

    public AufmacherGroupProps(int cat_id, int big_pos_divider, int nr_of_items, int section_nr, String title) {
        this.cat_id = cat_id;
        this.big_pos_divider = big_pos_divider;
        this.nr_of_items = nr_of_items;
        this.section_nr = section_nr;
        this.title = title;
    }
}
