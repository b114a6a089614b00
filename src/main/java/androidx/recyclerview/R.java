package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled = 2130969126;

    public static int fastScrollHorizontalThumbDrawable = 2130969127;

    public static int fastScrollHorizontalTrackDrawable = 2130969128;

    public static int fastScrollVerticalThumbDrawable = 2130969129;

    public static int fastScrollVerticalTrackDrawable = 2130969130;

    public static int layoutManager = 2130969307;

    public static int recyclerViewStyle = 2130969653;

    public static int reverseLayout = 2130969664;

    public static int spanCount = 2130969765;

    public static int stackFromEnd = 2130969780;

    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 2131165435;

    public static int fastscroll_margin = 2131165436;

    public static int fastscroll_minimum_range = 2131165437;

    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165502;

    public static int item_touch_helper_swipe_escape_max_velocity = 2131165503;

    public static int item_touch_helper_swipe_escape_velocity = 2131165504;

    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation;

    static {
      R.id.item_touch_helper_previous_elevation = 2131362698;
    }

    private id() {}
  }

  public static final class styleable {
    public static int[] RecyclerView;

    public static int RecyclerView_android_clipToPadding;

    public static int RecyclerView_android_descendantFocusability;

    public static int RecyclerView_android_orientation;

    public static int RecyclerView_fastScrollEnabled;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable;

    public static int RecyclerView_fastScrollVerticalThumbDrawable;

    public static int RecyclerView_fastScrollVerticalTrackDrawable;

    public static int RecyclerView_layoutManager;

    public static int RecyclerView_reverseLayout;

    public static int RecyclerView_spanCount;

    public static int RecyclerView_stackFromEnd;

    static {
      int[] iArr = new int[12];
      iArr[0] = 16842948;
      iArr[1] = 16842987;
      iArr[2] = 16842993;
      iArr[3] = 2130969126;
      iArr[4] = 2130969127;
      iArr[5] = 2130969128;
      iArr[6] = 2130969129;
      iArr[7] = 2130969130;
      iArr[8] = 2130969307;
      iArr[9] = 2130969664;
      iArr[10] = 2130969765;
      iArr[11] = 2130969780;
      RecyclerView = iArr;
      RecyclerView_android_orientation = 0;
      RecyclerView_android_clipToPadding = 1;
      RecyclerView_android_descendantFocusability = 2;
      RecyclerView_fastScrollEnabled = 3;
      RecyclerView_fastScrollHorizontalThumbDrawable = 4;
      RecyclerView_fastScrollHorizontalTrackDrawable = 5;
      RecyclerView_fastScrollVerticalThumbDrawable = 6;
      RecyclerView_fastScrollVerticalTrackDrawable = 7;
      RecyclerView_layoutManager = 8;
      RecyclerView_reverseLayout = 9;
      RecyclerView_spanCount = 10;
      RecyclerView_stackFromEnd = 11;
    }

    private styleable() {}
  }
}
