/*
 * Plain holder for one tag's id, group, type, name, translation, icon bitmap and an args Bundle.
 * Each constructor fills a different subset and leaves the rest at Java defaults. Only the bitmap
 * constructor sets icon, translation and args, putting the person id under PERSON_ID, while its id
 * and type stay 0.
 */
package app.bloodpressure;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TagIcon
{
    private int id;
    private String name;
    private   String translation;
    private  int group;
    private int type;
    /**
     * Null unless the bitmap constructor was used.
     */
    public Bundle args;
    public Bitmap icon;

    public TagIcon(int id, int group,int type)
    {
        super();
        this.id = id;
        this.group = group;
        this.type = type;
    }
    public TagIcon(int id, int group,int type,String name)
    {
        super();
        this.id = id;
        this.group = group;
        this.type = type;
        this.name = name;
    }
    // the id argument is accepted but not stored
    public TagIcon(int id, Bitmap icon, int group, String translation,String name,long personId)
    {
        super();
        this.icon  = icon;
        this.group = group;
        this.translation  = translation;
        this.name = name;
        args = new Bundle();
        args.putLong("PERSON_ID",personId);


    }

    public  String getTranslation()
    {
        return this.translation;
    }
    public String getName()
    {
        return this.name;
    }
    public int getId()
    {
        return id;
    }
    public int getType()
    {
        return type;
    }
    public int getGroup()
    {
        return  group;
    }

}
