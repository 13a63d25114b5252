package d5;

import androidx.annotation.RecentlyNonNull;

@Deprecated
public interface e_2 {
    @RecentlyNonNull
    String a();

    /**
     * Both callbacks receive the e_2 instance the event is about.
     */
    public interface a_2 {
         void a(@RecentlyNonNull e_2 ad, @RecentlyNonNull String name);
    }

    public interface b_2 {
        void b(@RecentlyNonNull e_2 ad);
    }
}
