/*
 * Binds a MediacenterElement to its row, and puts a YouTube consent blocker in front of it when
 * the user has consent settings. setCurrentItem reads the stored user data. If consent tracking is
 * active and YouTube is not allowed, it shows the blocker and waits for a button press; otherwise
 * it calls init at once. init looks up the row's views, hands each group to the element and then
 * calls initialize, so the element does the drawing and interaction. The consent buttons change
 * the user data, save it and send it to the API before running init.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.PageIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;

public class MediacenterViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
	public View convertView;
	WeakReference<Context> contextRef;
	MediacenterElement mce;
	ListObject lo;
	TextView e1_textView, e2_textView, e3_textView;
	ConstraintLayout e1_outerLayout, e2_outerLayout, e3_outerLayout;
	PageIndicatorView piv;
	private DiscreteScrollView itemPicker;
	ConstraintLayout picker_goleft;
	ConstraintLayout picker_goright;
	ConstraintLayout mediacenterMainLayout;
	ImageView logo_background;
	Button showVideos;

	public MediacenterViewHolder(View view) {
		super(view);
		contextRef = new WeakReference<>(view.getContext());
		convertView = view;
	}

	@Override
	public void setCurrentItem(int position, ListObject lo) {
		// The cast requires every item bound here to be a MediacenterElement. init reads mce, so
		// it must be set before either init path runs.
		mce = (MediacenterElement) lo;

		UserObject userdata = User.getUserData(convertView.getContext());
		// The blocker applies only when user data exists, the user_pur flag is set and the consent
		// map is present. Every other case falls to the else branch and shows the content
		// directly.
		if (userdata!=null && userdata.user_pur && userdata.user_pur_consent_int!=null)
		{
			if (User.getProvider(userdata, "youtube"))
				init();
			else
			{
				LinearLayout ll = convertView.findViewById(R.id.article_pur_blocker_mediacenter);
				ll.setVisibility(View.VISIBLE);
				TextView pp = convertView.findViewById(R.id.textview_pur_privacy);
				TextView pb = ll.findViewById(R.id.textview_pur_headline);
				Button bt = ll.findViewById(R.id.button_pur_all);
				Button bs = ll.findViewById(R.id.button_pur_specific);
				// The cast requires the view's context to be an RMActivity.
				Utils.setTextViewHTML((RMActivity)convertView.getContext(), pp, convertView.getContext().getString(R.string.privacy_hint_text_pur_blocker), false);
				pb.setText("Ja, ich möchte Inhalte von Youtube angezeigt bekommen.");
				// Grants only the youtube key. It saves locally before sending the update, then
				// hides the blocker and renders the content.
				bs.setOnClickListener(v -> {
					userdata.user_pur_consent_int.put("youtube", 1);
					User.saveCurrentUser(convertView.getContext(), userdata);
					ApiCommunicator.update_pur_settings(convertView.getContext(), userdata.user_pur_consent_int, userdata.hash, userdata.token);
					ll.setVisibility(View.GONE);
					init();
				});
				// Sets consent to 1 for every key in embed_provider, not just youtube. It then
				// follows the same save, send, hide and init order as the specific button.
				bt.setOnClickListener(v -> {
					for (EmbedProviderModel epm : userdata.embed_provider)
						userdata.user_pur_consent_int.put(epm.getKey(), 1);
					User.saveCurrentUser(convertView.getContext(), userdata);
					ApiCommunicator.update_pur_settings(convertView.getContext(), userdata.user_pur_consent_int, userdata.hash, userdata.token);
					ll.setVisibility(View.GONE);
					init();
				});
			}
		}
		else
			init();
	}

	private void init() {
		piv=convertView.findViewById(R.id.pageIndicatorView);
		mce.setIndicator(piv);
		e1_textView=convertView.findViewById(R.id.mediacenter_title_t1);
		e2_textView=convertView.findViewById(R.id.mediacenter_title_t2);
		e3_textView=convertView.findViewById(R.id.mediacenter_title_t3);
		mce.setTextViews(e1_textView, e2_textView, e3_textView);
		e1_outerLayout=(ConstraintLayout)convertView.findViewById(R.id.mediacenter_e1_outerLayout);
		e2_outerLayout=(ConstraintLayout)convertView.findViewById(R.id.mediacenter_e2_outerLayout);
		e3_outerLayout=(ConstraintLayout)convertView.findViewById(R.id.mediacenter_e3_outerLayout);
		mce.setConstraintLayouts(e1_outerLayout, e2_outerLayout, e3_outerLayout);
		showVideos=convertView.findViewById(R.id.mediacenter_showVideos);
		mce.setVideoButton(showVideos);
		itemPicker=convertView.findViewById(R.id.picker);
		mce.setItemPicker(itemPicker);
		picker_goleft=convertView.findViewById(R.id.picker_goleft);
		picker_goright=convertView.findViewById(R.id.picker_goright);
		logo_background=convertView.findViewById(R.id.mediacenter_background_logo);
		mce.setPickerNavElements(picker_goleft, picker_goright, logo_background);
		// Runs after all the setters, so the element already holds every view it was given when it
		// initializes.
		mce.initialize();
	}

	@Override
	public void on_reload() {
	}

	@Override
	public void on_attach() {
	}

	@Override
	public void on_detach() {
	}

	@Override
	public void translate(boolean DM) {
	}

	@Override
	public void on_data_received_after_display(DeferredData data) {

	}
}
