// Stand-in for the support library's Fragment, which Glide 3 names in its signatures; never created.
package android.support.v4.app;

public class Fragment {
}
