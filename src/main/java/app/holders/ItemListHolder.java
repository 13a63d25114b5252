/*
 * Keeps only the item list it is given; the context, params bundle and listener passed to the
 * constructor are accepted but neither stored nor used.
 */
package app.holders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import b5.f_2;

import java.util.List;

import l5.j_2;

public class ItemListHolder {
    private final List<j_2> items;

    public ItemListHolder(
            @RecentlyNonNull Context context,
            @RecentlyNonNull List<j_2> items,
            @RecentlyNonNull Bundle params,
            f_2 listener
    ) {
        this.items = items;
    }
}
