/*
 * Declares what a host for a tree of LayoutNode objects must supply. That covers platform services
 * such as clipboard, focus, autofill, haptics, text input and window info, plus the density and
 * layout direction used for measuring. It also covers callbacks for when a node is attached,
 * changed, remeasured, deactivated or detached. Implementations create RenderLayer instances from
 * a draw block and an invalidation callback, and run measureAndLayout on demand.
 */
package app.ui;

import androidx.compose.ui.platform.AccessibilityManager;
import androidx.compose.ui.platform.ClipboardManager;
import androidx.compose.ui.platform.TextToolbar;
import androidx.compose.ui.platform.ViewConfiguration;
import androidx.compose.ui.platform.WindowInfo;

import autofill.Autofill;
import autofill.AutofillTree;
import base.Unit;
import focus.FocusManager;
import font.Font;
import functions.Function0;
import functions.Function1;
import graphics.CanvasHolder;
import haptic.HapticFeedback;
import textinput.TextInputService;
import unit.Density;
import unit.LayoutDirection;

public interface Owner {
    // Shared defaults for all owners.
    Defaults DEFAULTS = Defaults.INSTANCE;

    AccessibilityManager getAccessibilityManager();

    Autofill getAutofill();

    AutofillTree getAutofillTree();

    ClipboardManager getClipboardManager();

    Density getDensity();

    FocusManager getFocusManager();

    Font.ResourceLoader getFontLoader();

    HapticFeedback getHapticFeedBack();

    LayoutDirection getOwnerLayoutDirection();

    long getMeasureIteration();

    boolean getShowLayoutBounds();

    SnapshotObserver getSnapshotObserver();

    TextInputService getTextInputService();

    TextToolbar getTextToolbar();

    ViewConfiguration getViewConfiguration();

    WindowInfo getWindowInfo();

    void measureAndLayout();

    void onNodeAttached(LayoutNode layoutNode);

    void onNodeChanged(LayoutNode layoutNode);

    void onNodeDeactivated(LayoutNode layoutNode);

    void onNodeDetached(LayoutNode layoutNode);

    void onNodeRemeasured(LayoutNode layoutNode);

    boolean requestFocus();

    RenderLayer createLayer(Function1<? super CanvasHolder, Unit> drawBlock, Function0<Unit> onInvalidate);

    long calculatePosition(long position);

    void setShowLayoutBounds(boolean show);

    /**
     * Nothing in Defaults assigns showLayoutBounds after its initializer, so getShowLayoutBounds
     * reports false; INSTANCE is the single object, since the constructor is private.
     */
    final class Defaults {
        static final Defaults INSTANCE = new Defaults();
        static private boolean showLayoutBounds = false;

        private Defaults() {
        }

        public final boolean getShowLayoutBounds() {
            return showLayoutBounds;
        }
    }

}
