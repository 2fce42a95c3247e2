/*
 * Shows one jewelry product from two service requests that both report back to this activity as
 * their delegate. onCreate reads the product and image ids, wires the buttons and starts the info
 * request. The info reply fills the text, keeps each metal's pictures and price, and shows the
 * first metal. Tapping a picture starts the image request; its reply reads BGGlobals.imageList and
 * opens the image viewer. Both requests share mProgressDialog, and the metal choice, buy-now
 * setting and viewer position live in BGGlobals fields that other screens also use.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevel.responseVO.GalleryInfoResponse;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BGUtils;
import com.cybevel.service.GalleryHttpAsyncTask;
import com.cybevel.service.GalleryHttpResponseDelegate;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.ImageLoader;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.GalleryRequestVO;
import com.cybevel.service.vo.RequestVO;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;


/**
 * Detail screen of one gallery product (extras "product_id" and "image_id"): its details, three
 * pictures and the price of the chosen metal, a metal picker, share and buy-now buttons. A picture
 * tap loads all the product's pictures and opens them in the image viewer.
 */
public class GalleryInfoActivity extends Activity implements HttpResponseDelegate,
		GalleryHttpResponseDelegate {

	/** Set in onCreate; PickerPopUpString reaches the shown product through it. */
	private static GalleryInfoActivity _instance;
	/**
	 * These two strings are the consumer credentials handed to BGContactTwitterApp when the tweet
	 * button is pressed.
	 */
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
	BGContactTwitterApp mtwitter;
	/**
	 * Replaced by each request, so it refers to the dialog of the most recent one; each delegate
	 * callback dismisses it.
	 */
	ProgressDialog mProgressDialog;

	public ImageLoader imageLoader;
	public Activity activity;
	public ImageView img1, img2, img3;
	public TextView tprice, ttype;
	TextView tname, tsetting, tproductid, tringsize, tdescription;
	Button btnmetal, btnfacebook, btntwitter, btnbuy;
	/** The product's metals in the service's order; BGGlobals.metal_type_num indexes it. */
	public String[] metaltype = new String[0];
	/**
	 * Per-metal picture URL lists and prices from the info reply, indexed together in
	 * responseReceived in white, yellow, rose, platinum, palladium order.
	 */
	public String[] whiteImages, yellowImages, roseImages, platinumImages, palladiumImages;
	public String whiteprice, yellowprice, roseprice, platinumprice, palladiumprice;
	String productId, imageId;
	/** The picture (0..2) whose tap is waiting for the image list. */
	int tappedPicture;
	/** True once the product info is shown; a later failure (pictures) then keeps the screen. */
	boolean infoShown;

	public static GalleryInfoActivity getInstance() {
		return _instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Gallery Details");
		setContentView(R.layout.truth_activity);
		// getInstance returns the most recently created screen, so with two of these screens open
		// the picker reaches the newer one.
		_instance = this;
		activity = this;
		imageLoader = new ImageLoader(this);
		Bundle extras = getIntent().getExtras();
		productId = extras.getString("product_id");
		imageId = extras.getString("image_id");

		tname = (TextView) findViewById(R.id.textView_truth_item);
		tsetting = (TextView) findViewById(R.id.textView_truth_setting);
		tproductid = (TextView) findViewById(R.id.textView_truth_product_id);
		tringsize = (TextView) findViewById(R.id.textView_truth_ring_size);
		ttype = (TextView) findViewById(R.id.textView_truth_type);
		tprice = (TextView) findViewById(R.id.textView_truth_price);
		tdescription = (TextView) findViewById(R.id.textView_truth_des);
		img1 = (ImageView) findViewById(R.id.imageviewtruth1);
		img2 = (ImageView) findViewById(R.id.imageviewtruth2);
		img3 = (ImageView) findViewById(R.id.imageviewtruth3);
		btnmetal = (Button) findViewById(R.id.button_select_metal_type);
		btnfacebook = (Button) findViewById(R.id.btnfacebook);
		btntwitter = (Button) findViewById(R.id.btntwitter);
		btnbuy = (Button) findViewById(R.id.btnbuy);

		ImageView[] pictures = { img1, img2, img3 };
		for (int i = 0; i < pictures.length; i++) {
			// A final copy of i is needed because the listener is an anonymous class; each picture
			// records its own index 0, 1 or 2.
			final int index = i;
			pictures[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tappedPicture = index;
					getGalleryImages();
				}
			});
		}

		btnmetal.setOnClickListener(new View.OnClickListener() {
			// Cancel only closes the picker; the shown metal stays as it was.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					d.dismiss();
				}
			};

			public void onClick(View v) {
				// The picker needs at least one metal; it shows the current one first.
				if (metaltype.length > 0) {
					// Math.min keeps a metal_type_num left over from another product inside this
					// array: with 2 metals and metal_type_num 3 the picker starts on metaltype[1].
					new PickerPopUpString(GalleryInfoActivity.this, true, cancelListener, metaltype,
							metaltype[Math.min(BGGlobals.metal_type_num, metaltype.length - 1)]).getData();
				}
			}
		});

		btnfacebook.setOnClickListener(new View.OnClickListener() {
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					d.dismiss();
				}
			};

			public void onClick(View v) {
				FlurryAgent.logEvent("/GalleryDetailFacebook");
				// The product and image ids and the "Gallery" label are passed so the share dialog
				// can refer to this piece.
				new BGMyFacebookApp(activity, false, cancelListener, productId, imageId, "Gallery");
			}
		});

		btntwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("/GalleryDetailTwitter");
				mtwitter = new BGContactTwitterApp(getApplicationContext(), twitterconsumerkey,
						twittersecretkey);
				// "gallery" is the back value that TweetActivity turns into its jewelry message.
				startActivity(mtwitter.tweetIntent(activity, "gallery"));
			}
		});

		btnbuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("/GalleryDetailBuyNow");
				// The chosen metal goes along as the setting the buy-now page opens with.
				String params = "product_id=" + productId + "&setting=" + BGGlobals.buyNowGalleryMetal
						+ "&request_from=android&utm_source=android&utm_medium=application&utm_content="
						+ productId + "&utm_campaign=BuyNow";
				Intent intent = new Intent(activity, BGWebActivity.class);
				// Because "paramselect" is set, BGWebActivity POSTs params to this URL and shows
				// the reply, instead of showing this string as a page.
				intent.putExtra("data", BGServiceUrls.getInstance().BGD_EMAIL_CONTENT);
				intent.putExtra("paramselect", params);
				startActivity(intent);
			}
		});

		getGalleryInfo();
	}

	private void getGalleryInfo() {
		HttpAsyncTask task = new HttpAsyncTask();
		RequestVO vo = new RequestVO();
		vo.context = this;
		vo.delegate = this;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("product_id", productId);
		vo.params = params;
		vo.responseClass = GalleryInfoResponse.class;
		vo.url = BGServiceUrls.getInstance().BGD_GALLERY_PRODUCT_INFO;
		task.execute(vo);
		// The dialog stays up until the reply comes through responseReceived or responseFailure,
		// which dismiss it.
		mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
	}

	/** Loads all the product's pictures into BGGlobals.imageList for the image viewer. */
	private void getGalleryImages() {
		GalleryHttpAsyncTask task = new GalleryHttpAsyncTask();
		GalleryRequestVO vo = new GalleryRequestVO();
		vo.context = this;
		vo.delegate = this;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("product_id", productId);
		vo.params = params;
		vo.url = BGServiceUrls.getInstance().BGD_GALLERY_PRODUCT_IMAGES;
		task.execute(vo);
		mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
	}

	@Override
	public void responseReceived(BaseVO result) {
		GalleryInfoResponse info = (GalleryInfoResponse) result;
		tname.setText(info.item_name);
		tsetting.setText(info.setting_type);
		// The id passed in the intent is shown when the reply leaves product_id out.
		tproductid.setText(info.product_id != null ? info.product_id : productId);
		tringsize.setText(info.ring_size);
		tdescription.setText(info.item_description);
		whiteImages = info.white_images;
		yellowImages = info.yellow_images;
		roseImages = info.rose_images;
		platinumImages = info.platinum_images;
		palladiumImages = info.palladium_images;
		whiteprice = info.white_price;
		yellowprice = info.yellow_price;
		roseprice = info.rose_price;
		platinumprice = info.platinum_price;
		palladiumprice = info.palladium_price;
		// Without a Metals list, metaltype keeps its previous value (empty at first), and the
		// metal part below is then skipped.
		if (info.Metals != null) {
			metaltype = info.Metals;
		}

		// The first metal is shown: its pictures, price and buy-now setting.
		BGGlobals.metal_type_num = 0;
		if (metaltype.length > 0) {
			String[][] images = { whiteImages, yellowImages, roseImages, platinumImages, palladiumImages };
			String[] prices = { whiteprice, yellowprice, roseprice, platinumprice, palladiumprice };
			String[] shown = null;
			// Prices[0] is the fallback price, used when no setting matches the first metal or
			// when the matching metal's own price is null.
			String price = info.Prices != null && info.Prices.length > 0 ? info.Prices[0] : null;
			// The i-th GallerySettings name selects the i-th entry of images and prices, and the
			// i-th GallerySettingsView entry becomes the buy-now setting; a later match overwrites
			// an earlier one.
			for (int i = 0; i < BGUtils.GallerySettings.length; i++) {
				if (metaltype[0].equalsIgnoreCase(BGUtils.GallerySettings[i])) {
					BGGlobals.buyNowGalleryMetal = BGUtils.GallerySettingsView[i];
					shown = images[i];
					if (prices[i] != null) {
						price = prices[i];
					}
				}
			}
			ttype.setText(metaltype[0]);
			tprice.setText(price);
			ImageView[] pictures = { img1, img2, img3 };
			// Only as many views as the list has URLs are set: with two URLs the third view is
			// left untouched. Each view's tag keeps its URL so a tap can find that URL in the
			// image list.
			for (int i = 0; shown != null && i < pictures.length && i < shown.length; i++) {
				pictures[i].setTag(shown[i]);
				imageLoader.DisplayImage(shown[i], activity, pictures[i]);
			}
		}
		// Set before the dialog closes, so a picture request that fails later leaves these details
		// on screen.
		infoShown = true;
		mProgressDialog.dismiss();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void responseReceived(Vector response) {
		mProgressDialog.dismiss();
		// An empty list opens nothing; the dialog is already dismissed.
		if (BGGlobals.imageList.isEmpty()) {
			return;
		}
		// The viewer opens on the tapped picture: its place in the list when the list holds its
		// URL, otherwise its index on this screen.
		ImageView[] pictures = { img1, img2, img3 };
		// A tag that is not in the list, such as one never set, gives -1 here.
		int position = BGGlobals.imageList.indexOf(pictures[tappedPicture].getTag());
		if (position < 0) {
			// Example: picture 2 is tapped, its URL is not in a list of two, so the viewer starts
			// at min(2, 1) = 1, the last picture.
			position = Math.min(tappedPicture, BGGlobals.imageList.size() - 1);
		}
		// The viewer reads its start position from this global.
		BGGlobals.currentGalleryPosition = position;
		Intent intent = new Intent(this, SPDetailImageActivity.class);
		intent.putExtra("completeUrls", BGGlobals.imageList.toArray(new String[0]));
		startActivity(intent);
	}

	@Override
	public void responseFailure(String failure) {
		mProgressDialog.dismiss();
		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		alt_build.setMessage("No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Before the info reply arrives there is nothing to show, so the screen is
						// swapped for the empty layout; after it, only the alert appears.
						if (!infoShown) {
							setContentView(R.layout.gallery_empty);
							TextView t = (TextView) findViewById(R.id.emptytext);
							t.setText("Unable To Connect Server");
						}
					}
				});
		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each visible period of the screen is one analytics session, which onStop ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/GalleryDetail");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
