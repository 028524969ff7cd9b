/*
 * Builds an art gallery start screen: a QuiltView of up to 18 tiles, each tied by its view ID to
 * the entry at the same index in queryList. Clicking a tile either shows a promotion toast or
 * opens Query with that entry's URI. quiltMode picks the source: QUILT_FIX shows 18 of 30 bundled
 * drawables in shuffled order, QUILT_SHUFFLE loads rows from a language-specific tab-separated raw
 * file, and QUILT_LIKES keeps only rows that match saved favorites. File-based pictures are
 * downloaded on worker threads. A mode change must be followed by initMain, which rereads
 * favorites and reinflates the layout before addQuilts fills it.
 */
package com.renralio.artgallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jake.quiltview.QuiltView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class Main
        extends AppCompatActivity {

    private Button bt_likes;

    /**
     * Request code passed to startActivityForResult when the preferences screen is opened.
     */
    private static final int SHOW_PREFERENCES = 1;

    /**
     * Menu item IDs: onCreateOptionsMenu registers each one and onOptionsItemSelected switches on
     * the same values, so the four values must stay distinct.
     */
    private static final int MENU_PREFERENCES = 0;
    private static final int MENU_EMAIL = 2;
    private static final int MENU_PREMIUM = 3;
    private static final int MENU_INFO = 1;
    private static final String APP_PNAME = "com.renralio.artgalleryplus";


    // quilt mode
    public static final int QUILT_FIX = 1;  // fix quilt of 18 images
    public static final int QUILT_SHUFFLE = 2; // shuffle quilt of 18 from the best
    public static final int QUILT_LIKES = 3; // shuffle quilt from favorites list

    /**
     * Shared scratch slot: each addQuery call stores its new entry here, and in the file-based
     * modes addQuilts reassigns it per tile just before reading query.getPic().
     */
    QueryData query;
    /**
     * Entries behind the tiles. Tile i opens queryList.get(i), so entries must be appended in tile
     * order and must not be reordered once the tile loop in addQuilts has started.
     */
    ArrayList<QueryData> queryList = new ArrayList<QueryData>();
    FavoriteData favorite;
    /**
     * Favorites parsed from preferences by initPreferences. They decide whether bt_likes is
     * visible and, in QUILT_LIKES, which raw-file rows are kept.
     */
    ArrayList<FavoriteData> favList = new ArrayList<FavoriteData>();

    /**
     * Current quilt source, one of QUILT_FIX, QUILT_SHUFFLE or QUILT_LIKES. It must be set before
     * initMain is called.
     */
    int quiltMode;

    public QuiltView quiltView; // link to quilt view

    boolean IsSpeechActive; // boolean plugin installed

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new activity starts with the fixed-drawable quilt; the other modes are entered through
        // controlRefresh and controlLikes.
        quiltMode = QUILT_FIX;   // standard mode: fix quilt
        initMain();
    }

    /**
     * Rebuilds the whole screen. Favorites must be loaded, and queryList emptied, before
     * isFavoriteButtonVisible and addQuilts read them.
     */
    private void initMain(){

        // check for preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        initPreferences();

        // In QUILT_FIX, addQuilts appends one entry per tile, so without this clear a repeated
        // initMain would leave earlier entries at the indices 0–17 that the new tiles look up.
        queryList.clear();

        // Reinflating the layout on each call replaces the previous QuiltView, so tiles from an
        // earlier call are dropped rather than added to.
        setContentView(R.layout.main);

        bt_likes = this.findViewById(R.id.bt_likes);
        isFavoriteButtonVisible();


        // get quilt
        quiltView = this.findViewById(R.id.quilt);
        quiltView.setChildPadding(5); // in dp

        addQuilts();

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
     * favorites appear or disappear.
     */
    private void isFavoriteButtonVisible(){

        // not visible if there are no favorites
        if (favList.size()>0) {
            bt_likes.setVisibility(View.VISIBLE);
        }
        else{
            bt_likes.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Prepare favorites
     */
    private void initPreferences() {

        // repeat preferences everytime
        favList.clear();
        Context context = getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key leaves favList empty, which hides bt_likes.
        String favStr = pref.getString("PREF_FAVORITES", null);
        if (favStr != null) {
            // Favorites are kept as one slash-separated string: "A/B" gives the entries A and B.
            // An empty stored string still yields one empty entry, because split returns the whole
            // input when there is no separator.
            String[] arr = favStr.split("/");
            for (String fav : arr) {
                favorite = new FavoriteData(fav);
                favList.add(favorite);
            }
        }
    }

    /***
     * create and add pictures to the quilt
     */
    public void addQuilts() {

        // Textual names of the 30 bundled drawables. In QUILT_FIX the array is shuffled, and its
        // first 18 values choose the tiles.
        String satz[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
                "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
                "27", "28", "29", "30"};

        String number;

        ArrayList<ImageView> imageList = new ArrayList<ImageView>();

        // simple case: fix numbers, shuffle
        if (quiltMode == QUILT_SHUFFLE || quiltMode == QUILT_LIKES) {
            // The file-based modes fill queryList before the loop, which then only reads from it;
            // satz is not used in these modes.
            initQuilt();

        } else {
            // In QUILT_FIX, queryList stays empty here and grows by one entry per tile inside the
            // loop.
            shuffleArray(satz);
        }



        // fill quilt

        for (int i=0; i<18; i++) {

            // create image view
            final ImageView imgView = new ImageView(getApplicationContext());
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setClickable(true);
            // The view ID doubles as the tile's index into queryList and is read back in the click
            // handler, with IDs 0–17 assigned in loop order.
            imgView.setId(i);
            imgView.setOnClickListener(new View.OnClickListener() {
                // The entry is looked up when the tile is clicked, so the handler sees queryList
                // as it is at that moment.
                public void onClick(View v) {
                    // start query activity if not promoting image is clicked
                    if (queryList.get(imgView.getId()).getPic().equals("x")) {

                        imgView.setImageResource(R.drawable.gplus);
                        // let's promote GoogleArt++
                        for (int i = 0; i < 2; i++) {
                            // Showing the toast twice queues two of them, so the message stays up
                            // twice as long.
                            Toast.makeText(getBaseContext(), getResources().getText(R.string.promote),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Intent intent = new Intent(v.getContext(), Query.class);
                        // Uses the same extra key that controlSinglePlayer and controlSlideshow
                        // fill with "a" and "z"; here it carries the entry's URI instead.
                        intent.putExtra("com.renralio.artgallery.mode", queryList.get(imgView.getId()).getUri());
                        startActivity(intent);
                    }
                }
            });


            // handle fixed quits
            if (quiltMode==QUILT_SHUFFLE ||  quiltMode==QUILT_LIKES){
                // Fewer than 18 usable entries (few favorites, or rows dropped while offline) end
                // the loop early, so 5 matching favorites give a quilt of 5 tiles.
                if (i<queryList.size()) {
                    query = queryList.get(i);
                    // An empty number means the picture comes from the network through
                    // query.getPic(), not from a bundled drawable.
                    number = "";
                }
                else{
                    //just in case we have favorites < 18
                    break;
                }
            }
            else{
                // satz[i] for i from 0 to 17 picks 18 different drawables, because shuffleArray
                // only reorders the 30 distinct values.
                number =satz[i];
            }


            // set the picture
            if (number.equals("")) {
                // done by query.getPIC
                // Load image, decode it to Bitmap and return Bitmap to callback
                getImageBitmap(query.getPic(), imgView);

            } else {


                // Each branch both sets a drawable and appends one entry, which keeps each
                // queryList index equal to its tile ID. Exactly one branch matches each value from
                // 1 to 30.
                if (number.equals("1")) {
                    imgView.setImageResource(R.drawable.image1);
                    // Entries 1 and 9 pass "x" as the flag; all other fixed entries pass an empty
                    // flag.
                    addQuery("", "", "Malle_Babbe", "", "", "", "x");
                }

                if (number.equals("2")) {
                    imgView.setImageResource(R.drawable.image2);
                    addQuery("", "", "Max_Schmitt_in_a_Single_Scull", "", "", "", "");
                }
                if (number.equals("3")) {
                    imgView.setImageResource(R.drawable.image3);
                    addQuery("", "", "Praying_Hands_(D%C3%BCrer)", "", "", "", "");
                }
                if (number.equals("4")) {
                    imgView.setImageResource(R.drawable.image4);
                    addQuery("", "", "The_Sea_of_Ice", "", "", "", "");
                }
                if (number.equals("5")) {
                    imgView.setImageResource(R.drawable.image5);
                    addQuery("", "", "Girl_with_a_Pearl_Earring", "", "", "", "");
                }
                if (number.equals("6")) {
                    imgView.setImageResource(R.drawable.image6);
                    addQuery("", "", "Luncheon_of_the_Boating_Party", "", "", "", "");
                }
                if (number.equals("7")) {
                    imgView.setImageResource(R.drawable.image7);
                    addQuery("", "", "The_Wounded_Angel", "", "", "", "");
                }
                if (number.equals("8")) {
                    imgView.setImageResource(R.drawable.image8);
                    addQuery("", "", "St._John_the_Baptist_(Leonardo)", "", "", "", "");
                }
                if (number.equals("9")) {
                    imgView.setImageResource(R.drawable.image9);
                    addQuery("", "", "Pont_Boieldieu_in_Rouen,_Rainy_Weather", "", "", "", "x");
                }
                if (number.equals("10")) {
                    imgView.setImageResource(R.drawable.image10);
                    addQuery("", "", "The_Balcony_(painting)", "", "", "", "");
                }
                if (number.equals("11")) {
                    imgView.setImageResource(R.drawable.image11);
                    addQuery("", "", "Dance_(Matisse)", "", "", "", "");
                }
                if (number.equals("12")) {
                    imgView.setImageResource(R.drawable.image12);
                    addQuery("", "", "Nighthawks", "", "", "", "");
                }
                if (number.equals("13")) {
                    imgView.setImageResource(R.drawable.image13);
                    addQuery("", "", "Nude_Descending_a_Staircase,_No._2", "", "", "", "");
                }
                if (number.equals("14")) {
                    imgView.setImageResource(R.drawable.image14);
                    addQuery("", "", "Adam_and_Eve_(D%C3%BCrer)", "", "", "", "");
                }
                if (number.equals("15")) {
                    imgView.setImageResource(R.drawable.image15);
                    addQuery("", "", "The_Bookworm_(painting)", "", "", "", "");
                }
                if (number.equals("16")) {
                    imgView.setImageResource(R.drawable.image16);
                    addQuery("", "", "Boy_Leading_a_Horse", "", "", "", "");
                }
                if (number.equals("17")) {
                    imgView.setImageResource(R.drawable.image17);
                    addQuery("", "", "The_Unwelcome_Companion:_A_Street_Scene_in_Cairo", "", "", "", "");
                }
                if (number.equals("18")) {
                    imgView.setImageResource(R.drawable.image18);
                    addQuery("", "", "The_Elephant_Celebes", "", "", "", "");
                }
                if (number.equals("19")) {
                    imgView.setImageResource(R.drawable.image19);
                    addQuery("", "", "The_Slave_Market", "", "", "", "");
                }
                if (number.equals("20")) {
                    imgView.setImageResource(R.drawable.image20);
                    addQuery("", "", "Impression,_Sunrise", "", "", "", "");
                }
                if (number.equals("21")) {
                    imgView.setImageResource(R.drawable.image21);
                    addQuery("", "", "The_Hay_Harvest", "", "", "", "");
                }
                if (number.equals("22")) {
                    imgView.setImageResource(R.drawable.image22);
                    addQuery("", "", "Las_Hilanderas_(Vel%C3%A1zquez)", "", "", "", "");
                }
                if (number.equals("23")) {
                    imgView.setImageResource(R.drawable.image23);
                    addQuery("", "", "The_Kiss_(Klimt)", "", "", "", "");
                }
                if (number.equals("24")) {
                    imgView.setImageResource(R.drawable.image24);
                    addQuery("", "", "Ophelia_(painting)", "", "", "", "");
                }
                if (number.equals("25")) {
                    imgView.setImageResource(R.drawable.image25);
                    addQuery("", "", "Starry_Night_Over_the_Rhone", "", "", "", "");
                }
                if (number.equals("26")) {
                    imgView.setImageResource(R.drawable.image26);
                    addQuery("", "", "Dream_Caused_by_the_Flight_of_a_Bee_Around_a_Pomegranate_a_Second_Before_Awakening", "", "", "", "");
                }
                if (number.equals("27")) {
                    imgView.setImageResource(R.drawable.image27);
                    addQuery("", "", "Opening_of_the_Fifth_Seal", "", "", "", "");
                }
                if (number.equals("28")) {
                    imgView.setImageResource(R.drawable.image28);
                    addQuery("", "", "The_Anatomy_Lesson_of_Dr._Nicolaes_Tulp", "", "", "", "");
                }
                if (number.equals("29")) {
                    imgView.setImageResource(R.drawable.image29);
                    addQuery("", "", "Man_with_a_Glove", "", "", "", "");
                }
                if (number.equals("30")) {
                    imgView.setImageResource(R.drawable.image30);
                    addQuery("", "", "A_Sunday_Afternoon_on_the_Island_of_La_Grande_Jatte", "", "", "", "");
                }
            }

            // Only tiles that reach this point are collected, so a break above leaves the partly
            // built view out of the quilt.
            imageList.add(imgView);
        }


        // All tiles are handed to the QuiltView in one call. Downloaded bitmaps arrive later
        // through getImageBitmap's handler and update views that are already placed.
        quiltView.addPatchImages(imageList);

    }


    /***
     * read queries from file or favorites
     */
    private void initQuilt(){

        // Clearing first lets controlRefresh and controlLikes rebuild the list without keeping
        // rows from a previous load.
        queryList.clear();

        /*
         * Database:
         * col 1: "Author" Artist
         * col 2: "Date", i.e. 1500 or 1500/1510
         * col 3: "Name" painting
         * col 4: "Medium", e.g. oil on canvas
         * col5: "Pic", path below upload.wikimedia.org/wikipedia/
         * col 6: URI
         */
        if (Locale.getDefault().getLanguage().equals("de")) {
            // German locales read paintings_de and all other locales read paintings_en; both files
            // are parsed with the same six-column layout.
            loadQueryData(R.raw.paintings_de);
        } else{
            loadQueryData(R.raw.paintings_en);
        }

        // The sort uses QueryData's natural ordering, and the first 18 entries after sorting
        // become the tiles.
        Collections.sort(queryList);


    }

    /**
     * Initiate queryList for specific language
     * @param resid: raw file with content
     */
    private void loadQueryData(int resid){
        String line;

        // InputStreamReader is created without a charset, so the raw file is decoded with the
        // platform default.
        InputStream in = getResources().openRawResource(resid);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        try {

            while ((line = br.readLine()) != null) {

                // Each line needs at least six tab-separated fields, because arr[0] to arr[5] are
                // read without a length check. split also drops trailing empty fields, so a row
                // that ends in empty columns counts as shorter.
                String[] arr = line.split("\\t");

                if (quiltMode == QUILT_LIKES) {
                    // add only favorites
                    for (int i = 0; i < favList.size(); i++) {
                        // A row is kept when its third column equals a stored favorite. The break
                        // stops at the first match, so duplicate favorites add the row only once.
                        if (arr[2].equals(favList.get(i).getUri())) {
                            addQuery(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
                            break;
                        }

                    }
                } else {
                    addQuery(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
                }
            }

            in.close();

        } catch (IOException e) {
            // After an IOException, the rows read so far stay in queryList and the quilt is built
            // from them.
            e.printStackTrace();
        }
    }

    /***
     * add one query to array list
     * @param author
     * @param date
     * @param name
     * @param medium
     * @param pic
     * @param uri
     */
    private void addQuery(String author, String date, String name, String medium, String pic, String uri){

        // A new Random is created on each call, and each entry gets its own priority from 0 to
        // 2999.
        Random rand = new Random();

        // isOnline is checked once per row. While offline, only rows with a picture path survive,
        // which can leave fewer than 18 tiles.
        if (!isOnline()) { // offline: entries without picture are skipped
            if (pic.equals("")) {
                return; // skip it
            }
        }

        // manually set priority
        int priority = rand.nextInt(3000);
        query = new QueryData(priority, author, date, medium, name, pic, uri);
        queryList.add(query);
    }

    /***
     * add one query to array list with flagged picture (todo)
     * @param author
     * @param date
     * @param name
     * @param medium
     * @param pic
     * @param uri
     * @param flag
     */
    private void addQuery(String author, String date, String name, String medium, String pic, String uri, String flag){

        // manually set priority
        int priority = 0;
        // Fixed-mode entries all get priority 0 and are appended in tile order with no offline
        // check.
        query = new QueryData(priority, author, date, medium, name, uri, flag);
        queryList.add(query);
    }


    /*** check connection to the internet
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when there is no active network. getActiveNetworkInfo is called twice, and
        // the second result must report connected or connecting.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Shuffle an array
     */
    static void shuffleArray(String[] ar)
    {
        Random rnd = new Random();
        // Fisher–Yates shuffle: walking i from the last index down to 1 and swapping ar[i] with a
        // random index from 0 to i makes every ordering equally likely. For 30 values, i starts at
        // 29 and its index is drawn from 0 to 29.
        for (int i = ar.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * fill buttons with images
     * @param url
     * @param imageView
     */
    private void getImageBitmap(final String url, final ImageView imageView) {

        // to avoid network on main thread, image loading is done in a separate thread
        final Handler handler = new Handler() {
            // A Handler built with no Looper argument runs handleMessage on the thread that
            // created it, the UI thread here, so the view is updated there and not on the worker.
            @Override
            public void handleMessage(Message message) {
                Bitmap bitmap = (Bitmap) message.obj;
                // bitmap is null when the download or the decode failed, and in that case the
                // tile's image is cleared.
                imageView.setImageBitmap(bitmap);
            }
        };
        new Thread() {
            @Override
            public void run() {
                // Starting at null means a failed download still sends a message, so each request
                // gets exactly one reply.
                Bitmap bitmap = null;
                try {
                    // encode turns the relative picture path into a full upload.wikimedia.org
                    // address.
                    URL url2 = new URL(encode(url));
                    URLConnection conn = url2.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // decodeStream returns null for data it cannot decode, and that null reaches
                    // the handler the same way a network error does.
                    bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                } catch (IOException e) {
                    Log.e("Local", "Error getting bitmap", e);
                }
                // Send message
                Message message = handler.obtainMessage(1, bitmap);
                handler.sendMessage(message);
            }
        }.start();
    }

    private String encode(String url){
        String res = "https://upload.wikimedia.org/wikipedia/"+url;
        if (!url.contains("%")) { // if encoded, don't need
            URI uri;
            try {
                uri = new URI("https", "upload.wikimedia.org", "/wikipedia/" + url, null);
            } catch (URISyntaxException e) {
                // If the path cannot form a URI, the unescaped concatenation is returned instead.
                return res;
            }
            res = uri.toASCIIString();
        }
        return res;
    }

    // led from start page
    public void controlSinglePlayer(View view) {

        // Starts Query with mode "a"; on a tile click the same extra key carries a painting URI
        // instead.
        Intent intent = new Intent(this, Query.class);
        intent.putExtra("com.renralio.artgallery.mode", "a");
        startActivity(intent);

    }

    // led from start page
    public void controlSlideshow(View view) {

        // Same as controlSinglePlayer, but with mode "z".
        Intent intent = new Intent(this, Query.class);
        intent.putExtra("com.renralio.artgallery.mode", "z");
        startActivity(intent);

    }

    // start a new set of random pictures
    public void controlRefresh(View view) {

        // Switching the mode and rerunning initMain rebuilds the whole screen, rereading favorites
        // and loading the raw file again.
        quiltMode = QUILT_SHUFFLE;
        initMain();

    }

    // start a new set of random favorite pictures
    public void controlLikes(View view) {
        // With an empty favList, loadQueryData keeps no rows, so the quilt is built with no tiles.
        quiltMode = QUILT_LIKES;
        initMain();

    }

    // Menue
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_PREFERENCES, 0, R.string.app_pref).setIcon(
                android.R.drawable.ic_menu_preferences);
        menu.add(0, MENU_EMAIL, 0, R.string.app_email).setIcon(
                android.R.drawable.ic_dialog_email);
        menu.add(0, MENU_INFO, 0, R.string.app_info).setIcon(
                android.R.drawable.ic_menu_info_details);
        menu.add(0, MENU_PREMIUM, 0, R.string.app_premium).setIcon(
                android.R.drawable.ic_menu_add);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        Intent intent;

        switch (item.getItemId()) {
            case MENU_PREFERENCES:
                Intent pref = new Intent(this, Preferences.class);
                // The preferences screen is started for a result, using SHOW_PREFERENCES as the
                // request code.
                startActivityForResult(pref, SHOW_PREFERENCES);
                return true;
            case MENU_PREMIUM:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + APP_PNAME));
                startActivity(intent);

                return true;
            case MENU_INFO:
                TextView input = new TextView(this);

                input.setText(R.string.aboutApp);
                // LinkMovementMethod makes links in the about text clickable inside the dialog.
                input.setMovementMethod(LinkMovementMethod.getInstance());
                new AlertDialog.Builder(this)
                        .setPositiveButton("OK", null)
                        .setTitle("Art Gallery")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(input)
                        .create().show();
                return true;
            case MENU_EMAIL:
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.mail_to) });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body));
                // The message/rfc822 type limits the chooser to apps that accept email messages.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.mail_choice)));

                return true;
        }
        // IDs not handled above return false; the result of the earlier super call is ignored.
        return false;
    }
}
