/*
 * Shows one person's profile as four fixed list rows: a banner with a circular photo, the name and
 * the relation, then date of birth, gender and a free-text note. getView picks the layout by
 * position and fills it from the PersonRecord the adapter holds, which setProfile can swap. Each
 * call inflates a fresh row, so the view passed in is never reused.
 */
package raldetra.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.CircleCrop;
import app.core.AppUtils;
import org.apache.http.util.ByteArrayBuffer;
import app.model.PersonRecord;

import java.util.Calendar;
import java.util.Date;

public class ProfileAdapter extends BaseAdapter {
    Context context;
    PersonRecord profile;

    /**
     * Returns null when there is no profile or its thumbnail is null or empty. Otherwise it
     * decodes the stored bytes into a bitmap, which BitmapFactory returns as null if the bytes
     * cannot be decoded.
     */
    private Bitmap loadPhotoBitmap() {
        if (profile!=null) {
            ByteArrayBuffer photoThumbnail = profile.getThumbnail();
            if (photoThumbnail!=null&&!photoThumbnail.isEmpty()) {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(photoThumbnail.buffer(),0,photoThumbnail.length());
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Only swaps the record and redraws nothing, so rows already shown keep the old data until the
     * list asks for its views again.
     */
    public void setProfile(PersonRecord record) {
        profile = record;
    }

    public ProfileAdapter(PersonRecord theProfile, Context context) {
        this.context = context;
        profile = theProfile;
    }

    @Override
    public int getCount() {
        // Matches the four position cases in getView, which has no default case.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // getView reads profile without a null check, so a record must be set before the list
        // binds rows.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (position) {
            case 0: {
                view = inflater.inflate(R.layout.item_bp_profile_banner, parent,false);
                // Load separately the circular image
                ImageView imgProfilePicture = view.findViewById(R.id.imgProfilePicture);

                Bitmap aPicture=loadPhotoBitmap();
                if (aPicture!=null) {
                    aPicture=CircleCrop.getCroppedBitmap(aPicture);
                    imgProfilePicture.setImageBitmap(aPicture);
                }
                TextView txtPersonName = view.findViewById(R.id.txtPersonName);
                TextView txtPersonRelation = view.findViewById(R.id.txtPersonRelation);

                String firstName = profile.getFirstName();
                String lastName = profile.getLastName();
                // Example: relation "Sister" gives "( Sister )". When a name is present the
                // nickname is appended with no space, as in "( Sister )Annie".
                String relation = "( "+profile.getRelation()+" )";
                String nickName;

                // An unset name counts as empty, so a profile without names shows its nickname.
                String fullName = (firstName == null ? "" : firstName) + "\n" + (lastName == null ? "" : lastName);
                // The newline between the names is whitespace, so trim() leaves nothing only when
                // both names are null or blank. Then the nickname becomes the shown name and the
                // relation line gets no nickname.
                if (fullName == null || fullName.trim().length()==0) {
                    fullName = profile.getNickname();
                } else {
                    nickName=profile.getNickname();
                    relation=relation+ nickName;
                }

                txtPersonName.setText(fullName);
                txtPersonRelation.setText(relation);
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.item_bp_profile_other, parent,false);
                TextView attType=view.findViewById(R.id.txtAttributeType);
                attType.setText("Date of Birth");
                TextView attDescription=view.findViewById(R.id.txtAttributeDescription);
                // Uses the user's date pattern preference. With the default pattern, 4 March 1990
                // shows as 03/04/90.
                String dateformat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
                Date theDate = profile.getDateOfBirth();
                if (theDate==null) {
                    attDescription.setText("Not Available");
                } else {
                    Calendar aCal = Calendar.getInstance();
                    aCal.setTime(theDate);
                    // A date in the year 1800 shows as NA instead of being formatted, while a null
                    // date shows Not Available.
                    if (aCal.get(Calendar.YEAR)==1800) {
                        attDescription.setText("NA");
                    } else {
                        attDescription.setText(DateFormat.format(dateformat, theDate));
                    }
                }

                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.item_bp_profile_other, parent,false);
                TextView attType=view.findViewById(R.id.txtAttributeType);
                attType.setText("Gender");
                TextView attDescription=view.findViewById(R.id.txtAttributeDescription);
                ImageView genderIcon  = view.findViewById(R.id.dialViewReminderClock);

                // Only the exact value "Male" gets the male icon. Any other non-blank text gets
                // the female icon, and a null or blank gender shows NA with the male icon.
                if (profile.getGender() != null && profile.getGender().trim().length()>0) {
                    attDescription.setText(profile.getGender());
                    if (profile.getGender().equals("Male")) {
                        genderIcon.setImageResource(R.drawable.ic_male);
                    } else {
                        genderIcon.setImageResource(R.drawable.ic_female);
                    }
                } else {
                    genderIcon.setImageResource(R.drawable.ic_male);
                    attDescription.setText("NA");

                }
                break;
            }
            case 3: {
                view = inflater.inflate(R.layout.item_bp_profile_note, parent,false);
                TextView noteText=view.findViewById(R.id.txtOtherDescription);
                // Shows the comment as stored, with no placeholder when it is empty.
                noteText.setText(profile.getComment());
                break;
            }
        }
        return view;
    }
}
