/*
 * Turns stored values into display text. Dates go through Android DateFormat patterns, body part
 * and body position indexes become localized strings, a JSON array of tags becomes Spanned HTML
 * with inline icons, and a weight kept in pounds becomes pounds, kilograms or stones-and-pounds
 * text. Every method is static and works only from its arguments, reading resources from the
 * Context it is given.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdarix.healthlete.raldetra.R;

import app.db.TagJson;
import app.model.TagRecord;

public class FormatUtils {
	
	
	/**
	 * Returns a formated date (Date => String)
	 * 
	 * @param date
	 *          the date to format
	 * @param format
	 *          the format to use
	 * @return a formated date
	 */
	public static String formatDate(final Date date, final String format) {
		
		return DateFormat.format(format, date).toString();
	}
	
	/**
	 * Returns a formated date (Date => String)
	 * 
	 * @param date
	 *          the date to format
	 * @param format1
	 *          the 1st format to use
	 * @param format2
	 *          the 2st format to use
	 * @return a formated date
	 */
	public static String formatDateRange(final Date date,
			final String format1, final String format2) {

		// Both patterns apply to the one date, and the two results are joined by two spaces.
		return DateFormat.format(format1, date).toString() + "  "
				+ DateFormat.format(format2, date).toString();

	}
	
	public static String getBodyPartName(int index,Context context) {
		
		Resources resources = context.getResources();
		int resId;

		// Only 0 to 5 name a body part; any other index, negative ones included, returns an empty
		// string without touching resources.
		switch (index) {

		case 0:
			resId=R.string.bp_right_wrist;
			   break;
		case 1:
			resId=R.string.bp_left_wrist;
			   break;
		case 2:
			resId=R.string.bp_right_hand;
			   break;
		case 3:
			resId=R.string.bp_left_hand;
			   break;
		case 4:
			resId=R.string.bp_right_leg;
			   break;
		case 5:
			resId=R.string.bp_left_leg;
			   break;
		default:
			return "";
		}

		return resources.getString(resId);
	}

	public static String getBodyPositionName(int index,Context context) {
		
		Resources resources = context.getResources();
		int resId;

		// Indexes 0 to 3 are the only known positions, and any other index gives an empty string.
		switch (index) {

		case 0:
			resId=R.string.bp_upright;
			break;
		case 1:
			resId= R.string.bp_horizontal;
			break;
		case 2:
			resId= R.string.bp_seated;
			break;
		case 3:
			resId= R.string.bp_reclined;
			break;
		default:
			return "";
		}

		return resources.getString(resId);
	}
	
	public static Spanned buildTagHtml(String tagData,final Context context,int[] iconsmap) {
		
	  final Resources resources = context.getResources();	
      StringBuilder sb = new StringBuilder();
		
		try {
			// If tagData is not a JSON array, the outer catch logs it and the method renders an
			// empty string. A tag that fails to convert, or lacks TAG_ICON or NAME, is logged by
			// the inner catch and skipped, so the remaining tags still show.
			JSONArray tags = new JSONArray(tagData);

			for (int i = 0; i < tags.length(); i++) {

				JSONObject json = tags.getJSONObject(i);

				try {

					TagRecord rec = (TagRecord) TagJson
							.fromJson(json, new TagRecord());

					String tagHtml;

					// icon indexes below 25 are mapped through iconsmap, others are used as they are
					if (((Integer) rec.getColumn("TAG_ICON").getValue()) < 25) {
						// A negative index, or one past the end of iconsmap, throws here, and the
						// inner catch turns that into a skipped tag.
						int iconId = iconsmap[((Integer) rec
								.getColumn("TAG_ICON").getValue())];
						tagHtml = resources.getString(R.string.node_tag,
								iconId, rec
								.getColumn("NAME").getValue().toString());
					} else {

						tagHtml = resources
								.getString(
										R.string.node_tag,
										rec
												.getColumn(
														"TAG_ICON")
												.getValue(),
										rec.getColumn(
												"NAME")
												.getValue()
												.toString());

					}

				

					sb.append(tagHtml);
					sb.append(" ");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@SuppressWarnings("deprecation")
			@Override
			public Drawable getDrawable(String source) {
				
				// Html.fromHtml hands each image source to this getter, which parses it as a
				// drawable resource ID, so a non-numeric source throws NumberFormatException.
				Drawable d=resources.getDrawable(Integer.parseInt(source));

				int tagImgSize = resources.getDimensionPixelSize(R.dimen.tagImageSize);

				// Every icon gets the same square size. A drawable with no bounds set would draw
				// at zero size.
				d.setBounds(0, 0, tagImgSize, tagImgSize);

				return d;

			}
		};

		return Html.fromHtml(sb.toString(),imgGetter,null);
    
	}
	
	public static String formatWeight(float pounds,String unit) {
		
		  NumberFormat nf=NumberFormat.getInstance();	
		
				  StringBuilder sb = new StringBuilder();
			
			
		

				// Zero or negative pounds yield an empty string.
				if (pounds > 0) {

					double weight;

					// unit must not be null, because equals is called on it.
					if (unit.equals("lb")) {

						nf.setMaximumFractionDigits(1);
						weight = pounds;

					} else if (unit.equals("kg")) {

						nf.setMaximumFractionDigits(1);
						// Example: 100 lb becomes 45.3592 kg and shows as 45.4 with one fraction
						// digit. Digits and separators follow the default locale of
						// NumberFormat.getInstance.
						weight = 0.453592f * pounds;

					} else {

						// Any unit other than lb or kg gives stones and pounds. For 200.5 lb there
						// are 200 whole pounds, which make 14 stones with 4 + 0.5 = 4.5 pounds
						// left, shown as 14, then that remainder rounded to a whole number.
						int wholePounds = (int) pounds;
						int stones = ((wholePounds - wholePounds % 14) / 14);
						float lbs = wholePounds % 14 + (pounds - wholePounds);
						nf.setMaximumFractionDigits(0);
						sb.append(nf.format(stones));
						sb.append(", ");
						nf.setMaximumFractionDigits(0);
						weight = lbs;
					}

					sb.append( nf.format( weight));

				}

			
		return  sb.toString();
		
		
		
		
		
		

		

		
	}
	

}
