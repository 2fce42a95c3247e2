/*
 * Shows a dialog with a wheel of metal names and, when Done is pressed, applies the picked metal
 * to the shared gallery screen. The constructor copies the names. getData runs setup, which builds
 * the wheel through getPicker, turns it to the starting value through updatePicker, wires the two
 * buttons and shows the dialog. Each wheel move stores the entry under the wheel in value. The
 * Done handler reads value, sets BGGlobals.metal_type_num, swaps the three images and the price on
 * the GalleryInfoActivity instance, then updates the metal label and BGGlobals.buyNowGalleryMetal
 * from that index.
 */
package com.cybevel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PickerPopUpString extends AlertDialog {
    /**
     * Wheel entries, one per element of the data array given to the constructor; the wheel adapter
     * shows this array and updatePicker searches it.
     */
    private String[] metalNames;
    private WheelView pickerWheel;
    private LinearLayout outer_layout;
    /**
     * len and num both hold data.length; len bounds the search in updatePicker, while num sets the
     * visible row count and the metal_type_num chosen in the Platinum and fallback branches.
     */
    private int len;
    /**
     * Starts as the constructor's val and is replaced by the entry under the wheel on every wheel
     * change; the Done handler reads it.
     */
    private String value;
    private Context ctx;
    private int num;

    /**
     * data must hold at least one entry: for any length other than 1, including 0, the code writes
     * index len - 2, and an empty array makes that negative and throws
     * ArrayIndexOutOfBoundsException.
     */
    protected PickerPopUpString(Context context, boolean cancelable, OnCancelListener cancelListener, String[] data, String val) {
        super(context, cancelable, cancelListener);
        this.ctx = context;
        this.num = data.length;
        this.len = data.length;
        this.metalNames = new String[len];
        if (len != 1) {
            metalNames[len - 2] = "";
            metalNames[len - 1] = "";
            metalNames[1] = "";
            metalNames[0] = "";
        } else {
            metalNames[0] = "";
        }
        // The copy runs over data.length, which equals len, so every slot of metalNames is
        // filled from data.
        for (int i = 0; i < data.length; i++) {
            metalNames[i] = data[i];
        }
        this.value = val;
    }

    /**
     * The wheel only exists once getPicker has run inside this method, so nothing may touch
     * pickerWheel before setup is called.
     */
    void setup() {
        // Cancel only dismisses the dialog; wheel moves may already have changed value, but no
        // global or screen state is written.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener pickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The first four characters of the picked entry are a prefix before the metal name
                String str = value.substring(4, value.length());

                // Each branch writes metal_type_num, tags and loads image slots 0 to 2 of that
                // metal's array into img1 to img3, and sets the price text; each view gets its tag
                // before DisplayImage is called for it.
                if (str.equals("White Gold")) {
                    BGGlobals.metal_type_num = 0;
                    GalleryInfoActivity.getInstance().img1.setTag(GalleryInfoActivity.getInstance().whiteImages[0]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().whiteImages[0],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img1);
                    GalleryInfoActivity.getInstance().img2.setTag(GalleryInfoActivity.getInstance().whiteImages[1]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().whiteImages[1],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img2);
                    GalleryInfoActivity.getInstance().img3.setTag(GalleryInfoActivity.getInstance().whiteImages[2]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().whiteImages[2],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img3);
                    GalleryInfoActivity.getInstance().tprice.setText(GalleryInfoActivity.getInstance().whiteprice);
                } else if (str.equals("Yellow Gold")) {
                    BGGlobals.metal_type_num = 1;
                    GalleryInfoActivity.getInstance().img1.setTag(GalleryInfoActivity.getInstance().yellowImages[0]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().yellowImages[0],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img1);
                    GalleryInfoActivity.getInstance().img2.setTag(GalleryInfoActivity.getInstance().yellowImages[1]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().yellowImages[1],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img2);
                    GalleryInfoActivity.getInstance().img3.setTag(GalleryInfoActivity.getInstance().yellowImages[2]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().yellowImages[2],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img3);
                    GalleryInfoActivity.getInstance().tprice.setText(GalleryInfoActivity.getInstance().yellowprice);
                } else if (str.equals("Rose Gold")) {
                    BGGlobals.metal_type_num = 2;
                    GalleryInfoActivity.getInstance().img1.setTag(GalleryInfoActivity.getInstance().roseImages[0]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().roseImages[0],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img1);
                    GalleryInfoActivity.getInstance().img2.setTag(GalleryInfoActivity.getInstance().roseImages[1]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().roseImages[1],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img2);
                    GalleryInfoActivity.getInstance().img3.setTag(GalleryInfoActivity.getInstance().roseImages[2]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().roseImages[2],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img3);
                    GalleryInfoActivity.getInstance().tprice.setText(GalleryInfoActivity.getInstance().roseprice);
                } else if (value.equals("Platinum")) {
                    // The index depends on how many entries the wheel has: 5 entries give 4, 4
                    // give 3, 3 give 2; with any other count metal_type_num keeps whatever it held
                    // before.
                    if (num == 5) {
                        BGGlobals.metal_type_num = 4;
                    } else if (num == 4) {
                        BGGlobals.metal_type_num = 3;
                    } else if (num == 3) {
                        BGGlobals.metal_type_num = 2;
                    }
                    GalleryInfoActivity.getInstance().img1.setTag(GalleryInfoActivity.getInstance().platinumImages[0]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().platinumImages[0],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img1);
                    GalleryInfoActivity.getInstance().img2.setTag(GalleryInfoActivity.getInstance().platinumImages[1]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().platinumImages[1],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img2);
                    GalleryInfoActivity.getInstance().img3.setTag(GalleryInfoActivity.getInstance().platinumImages[2]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().platinumImages[2],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img3);
                    GalleryInfoActivity.getInstance().tprice.setText(GalleryInfoActivity.getInstance().platinumprice);
                } else {
                    if (num == 5) {
                        BGGlobals.metal_type_num = 3;
                    } else if (num == 4) {
                        BGGlobals.metal_type_num = 2;
                    }
                    GalleryInfoActivity.getInstance().img1.setTag(GalleryInfoActivity.getInstance().palladiumImages[0]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().palladiumImages[0],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img1);
                    GalleryInfoActivity.getInstance().img2.setTag(GalleryInfoActivity.getInstance().palladiumImages[1]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().palladiumImages[1],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img2);
                    GalleryInfoActivity.getInstance().img3.setTag(GalleryInfoActivity.getInstance().palladiumImages[2]);
                    GalleryInfoActivity.getInstance().imageLoader
                            .DisplayImage(GalleryInfoActivity.getInstance().palladiumImages[2],
                            GalleryInfoActivity.getInstance().activity, GalleryInfoActivity.getInstance().img3);
                    GalleryInfoActivity.getInstance().tprice.setText(GalleryInfoActivity.getInstance().palladiumprice);
                }
                // metal_type_num, as left by whichever branch ran, indexes metaltype, so it must
                // lie within that array's bounds.
                GalleryInfoActivity.getInstance().ttype
                        .setText(GalleryInfoActivity.getInstance().metaltype[BGGlobals.metal_type_num]);
                String localMetalType = GalleryInfoActivity.getInstance().metaltype[BGGlobals.metal_type_num];
                int i;
                // The loop does not break, so when several GallerySettings entries equal the metal
                // name ignoring case, the last one's GallerySettingsView value wins; with no match
                // buyNowGalleryMetal keeps its earlier value.
                for (i = 0; i < BGUtils.GallerySettings.length; i++) {
                    if (localMetalType.equalsIgnoreCase(BGUtils.GallerySettings[i])) {
                        BGGlobals.buyNowGalleryMetal = BGUtils.GallerySettingsView[i];
                    }
                }
                String MetalType = GalleryInfoActivity.getInstance().metaltype[BGGlobals.metal_type_num];
                for (i = 0; i < BGUtils.GallerySettings.length; i++) {
                    if (MetalType.equalsIgnoreCase(BGUtils.GallerySettings[i])) {
                        BGGlobals.buyNowGalleryMetal = BGUtils.GallerySettingsView[i];
                    }
                }
                dialog.dismiss();
            }
        };
        // getPicker creates pickerWheel, so it has to run before the listener is attached just
        // below.
        View popUpView = getPicker();
        this.setView(popUpView);
        // The listener is added after updatePicker has set the starting item, so that first
        // positioning does not pass through it; from here on each change copies the entry at the
        // wheel's current index into value.
        pickerWheel.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                value = metalNames[pickerWheel.getCurrentItem()];
            }
        });
        this.setButton(BUTTON_NEGATIVE, "Cancel", cancelListener);
        this.setButton(BUTTON_POSITIVE, "Done", pickListener);
        setTitle("Select Metal Type");
        // show() returns at once; the dialog stays open until a button dismisses it or it is
        // cancelled.
        show();
    }

    /**
     * Builds a full-width wheel over metalNames inside a centred horizontal layout.
     */
    private View getPicker() {
        pickerWheel = new WheelView(ctx);
        pickerWheel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pickerWheel.setViewAdapter(new ArrayWheelAdapter<String>(ctx, metalNames));
        // At least three rows are shown: 2 entries still give 3 visible rows, while 5 entries give
        // 5.
        if (this.num < 3) {
            pickerWheel.setVisibleItems(3);
        } else {
            pickerWheel.setVisibleItems(num);
        }
        outer_layout = new LinearLayout(ctx);
        outer_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        outer_layout.setGravity(Gravity.CENTER);
        outer_layout.setOrientation(LinearLayout.HORIZONTAL);
        outer_layout.addView(pickerWheel);
        // Runs after the adapter is set, so the wheel already has items to turn to.
        updatePicker();
        return outer_layout;
    }

    private void updatePicker() {
        // Selects the first entry equal to value ignoring case; if none matches, the wheel stays
        // on its default item.
        for (int i = 0; i < len; i++) {
            if (metalNames[i].equalsIgnoreCase(value)) {
                pickerWheel.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * show() does not wait for the user, so the value returned is the one held when the dialog
     * opens, the constructor's val; a later pick reaches other code only through the Done
     * handler's writes to BGGlobals and the gallery screen.
     */
    public String getData() {
        setup();
        return this.value;
    }
}
