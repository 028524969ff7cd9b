/*
 * Runs an art quiz and a picture slideshow over paintings read from a tab-separated raw resource.
 * onCreate picks the mode from the intent, initQueryList loads preferences, favourites and the
 * list, and displayQuery builds each screen from lap_current plus the skip counters, choosing a
 * layout, three random distractors and a correct slot. Background tasks fetch pictures and a
 * DBpedia abstract into shared fields, and their onPostExecute starts the countdown whose onFinish
 * calls setAnswer. setAnswer scores and records a ResultData on its first call for a question and
 * advances on the next, until increaseLap opens Result with resultList. Touches on the picture
 * pan, zoom or toggle the answer panel through one shared Matrix.
 */
package com.renralio.artgallery;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// общий класс отображения поисковой задачи
public class Query extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Picture fetched by DownloadImage for the current item; both download tasks reset it to null
     * first, so share, wallpaper and re-centring test it for null before use.
     */
    Drawable image;
    /**
     * Four picture slots for MODE_PC, filled by DownloadImages in slot order; displayQuery clears
     * all four before each download so a slot that failed stays null and shows no picture.
     */
    Drawable image1;
    Drawable image2;
    Drawable image3;
    Drawable image4;
    /**
     * Rebuilt in displayQuery as answer, newline, question before the slideshow header shows it,
     * so the PREF_CATEGORY value read in initQueryList is replaced before display.
     */
    private String category;
    TextView categoryDisplay;
    TextView queryDisplay;
    TextView timeDisplay;
    TextView pointsDisplay;
    TextView pointsTitle;
    TextView lapsDisplay;
    private Button bt_wiki, bt_resolve, bt_fifty, bt_skip;
    private ImageButton bt_play, bt_search;
    private Button opt1, opt2, opt3, opt4;
    ImageView iv1, iv2, iv3, iv4, myIv;
    ImageView myIv_half;
    ProgressBar progressBar;
    /**
     * The item on screen. addQuery also uses this field as a scratch variable while loading, and
     * displayQuery reassigns it; the delayed 50:50 runnable and QueryExecute compare against it to
     * ignore work for an item that has since been replaced.
     */
    QueryData query;
    /**
     * Distractor items drawn at random from the whole queryList, even while a filter is active;
     * setAnswer reuses them to label the MODE_PC options in the same slot order DownloadImages was
     * given.
     */
    QueryData query_1;
    QueryData query_2;
    QueryData query_3;
    ResultData result;
    /**
     * Set by QueryExecute to a new client for each request; onPause, onDestroy, setAnswer and
     * displayQuery shut its connection manager down to abort an abstract fetch that is still
     * running.
     */
    HttpClient httpClient;
    String timer;
    /**
     * Seconds each slideshow picture stays up, parsed from the PREF_DISPTIME string (default "9");
     * a value that is not an integer makes Integer.parseInt throw during onCreate.
     */
    private int disptime;
    ComponentName myTTS;
    /**
     * Preferred quiz layout from PREF_MODE: 0 makes displayQuery pick MODE_MCP or MODE_PC per
     * question, any other value is copied into l_mode.
     */
    private int mode;
    /**
     * skips counts player skips, hidden_skips counts questions dropped after a failed picture
     * download; displayQuery adds both to lap_current, so each one moves every later pick one item
     * further down the list without using a lap. Neither is reset in this class.
     */
    private int skips, hidden_skips;
    /**
     * lap_current is 1-based. save_current and save_total hold the unfiltered position while a
     * filter is active and are restored when the filter is turned off.
     */
    private int lap_current = 1, lap_total = 10, save_current = 1, save_total = 10;
    /**
     * Item URI the slideshow should open at; the first displayQuery that finds it in queryList
     * turns it into lap_current and clears it.
     */
    private String start_uri;
    /**
     * Sample ids returned by SoundPool.load in initSound; they stay 0 when sound is off, and
     * playSound never plays then because loaded stays false.
     */
    private int soundYes;
    private int soundNo;
    private int soundMC2;
    private int soundJoker;
    private int requestcode;
    /**
     * points is the running score or the credits left; hints counts 50:50 uses on the current
     * question and is subtracted from that question's recorded score in setAnswer, then reset.
     */
    private int points, hints;
    /**
     * original_text holds the DBpedia abstract of the current picture and is set to "" by
     * displayQuery until QueryExecute delivers one; original_query is the question string saved
     * when that fetch began.
     */
    private String original_text, original_query;
    /**
     * PNG written by controlShare into the app files directory; it is deleted before the next
     * share writes a new one and again in onDestroy.
     */
    File tempfile;

    // настройки
    boolean IsSoundActive = false;
    /**
     * Overwritten from preferences in initQueryList, which onCreate runs before initSound reads
     * IsSoundActive.
     */
    boolean IsHiresActive;
    boolean IsSpeechActive;
    /**
     * Starts true, so the slideshow does not move on by itself until controlPlay is pressed;
     * setAnswer checks it before advancing.
     */
    boolean IsPaused = true;
    /**
     * Set by the SoundPool listener when any sample finishes loading; playSound plays nothing
     * while it is false.
     */
    boolean loaded = false;
    /**
     * "a" adds points for right answers; "b" is the credit mode, where wrong or missing answers
     * cost credits and the round ends when they reach zero.
     */
    private String playmode;

    /**
     * IsOptionVisible tracks whether the answer panel (or the slideshow text) is shown; the four
     * per-option flags remember options removed by the 50:50 so showing the panel again keeps them
     * invisible.
     */
    boolean IsOptionVisible = true;
    boolean IsOpt1Visible = true;
    boolean IsOpt2Visible = true;
    boolean IsOpt3Visible = true;
    boolean IsOpt4Visible = true;
    /**
     * Set false for each new question in displayQuery and true on the first setAnswer; the second
     * setAnswer call advances instead of scoring again.
     */
    private Boolean IsResolved;
    /**
     * Slot 1 to 4 holding the right answer; player_answer is the slot the player ticked, 0 meaning
     * none, which scores as wrong in setAnswer.
     */
    private int correct_answer;
    private int player_answer = 0;
    /**
     * Question text for the current screen, shown in the layout and sent to TTSService.
     */
    private String question_full = null;
    private int timerDuration;

    // флаги режима
    // 1 - картины 4 вар ответа
    // 2 - картинки 4 вар ответа
    // 3 - текстовые 4 вар ответа
    // 99 - просмотр коллекции
    private int l_mode;
    /**
     * Created only when sound is enabled; released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * A new countdown is made for each question or slide by initTimer; callers cancel the previous
     * one before showing the next item so its onFinish cannot resolve the wrong question.
     */
    MapCountDown mCountDownTimer;
    Boolean isPortrait = false;

    // поиск, фильтрация и избранное
    ArrayList<QueryData> filterList = new ArrayList<>();
    /**
     * Full list loaded from the raw resource and sorted once in initQueryList; distractors are
     * always drawn from it.
     */
    ArrayList<QueryData> queryList = new ArrayList<>();
    ArrayList<ResultData> resultList = new ArrayList<>();
    /**
     * In-memory favourites, loaded from the PREF_FAVORITES string and written back by
     * saveFavorites in onDestroy.
     */
    ArrayList<FavoriteData> favList = new ArrayList<>();
    FavoriteData favorite;
    /**
     * While IsFiltered is true, displayQuery, search and the lap counters work on filterList, the
     * subset built by setfilter, instead of queryList.
     */
    boolean IsFiltered = false;
    boolean IsFavorite = false;

    // зум и сдвиг
    final int MAX_CLICK_DURATION = 200;
    /**
     * A touch that ends less than MAX_CLICK_DURATION ms after ACTION_DOWN counts as a tap in
     * onTouch.
     */
    long startClickTime = 0;

    /**
     * matrix is the live image transform; savedMatrix is its copy at the start of a gesture, so
     * each move is applied to the starting state instead of piling up.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // 3 режима: NONE - стоп, DRAG - сдвиг, ZOOM - увеличение
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * One of NONE, DRAG or ZOOM; chosen by the finger-down events and read by ACTION_MOVE.
     */
    int touchmode = NONE;

    // координаты сдвига
    PointF start = new PointF();
    /**
     * start is the first finger's down point, mid the midpoint between two fingers and oldDist
     * their spacing when the second finger went down; zooming scales by the ratio to this spacing.
     */
    PointF mid = new PointF();
    float oldDist = 1f;

    // инициализация
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caller must supply the mode extra: "a" starts the quiz, anything else the slideshow,
        // where "z" begins at the first item and any other value is taken as the URI of the item
        // to open. l_mode has to be set before initQueryList, which reads it.
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String category_in = in.getStringExtra("com.renralio.artgallery.mode");
        if (!category_in.equals("a")) {
            l_mode = ZQ.MODE_SLIDESHOW;
            if (!category_in.equals("z")) {
                start_uri = category_in;
            }
        }

        // загружаем вопросы
        initQueryList();
        // Must follow initQueryList, which loads IsSoundActive from preferences.
        initSound();

        // в режиме кредитов играем по всему списку
        if (playmode.equals("b")) {
            // Credit mode plays through the whole list. The credits were already set in
            // initQueryList from the PREF_ROUNDS count, so this only widens how many questions can
            // be asked.
            lap_total = queryList.size();
        }
        // An empty list closes the activity before any layout is built.
        if (queryList.size() == 0) {
            finish();
        } else {
            displayQuery();
        }
    }

    // создание меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // действ. только для активити показа изображений
        if (l_mode == ZQ.MODE_SLIDESHOW) {
            // The options menu exists only in the slideshow; returning false leaves quiz screens
            // without one.
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        } else {
            return false;
        }
    }

    // обработка нажатий меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and wallpaper need the downloaded picture, so they do nothing until image is set;
        // every item still falls through to the superclass.
        switch (item.getItemId()) {
            // Переход на Википедию
            case R.id.action_showwiki:
                controlWiki();
                break;
            // Открытие страницы источника изображения
            case R.id.action_showsource:
                controlSource();
                break;
            case R.id.action_share:
                if (image != null) controlShare();
                break;
            case R.id.action_setwallpaper:
                if (image != null) setWallPaper();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // установка обоев
    private void setWallPaper() {
        // Draws the picture into an ARGB_8888 bitmap at its intrinsic size, the same conversion
        // controlShare uses, and hands it to WallpaperManager; the toast names the item only when
        // setBitmap did not throw, an IOException is just logged.
        Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        image.draw(canvas);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        try {
            wm.setBitmap(bitmap);
            Toast.makeText(this, query.getQuestion() + ", " + query.getAnswer() + " "
                    + getResources().getText(R.string.wallpaper), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // выход
    @Override
    public void onPause() {
        // Aborts a pending abstract fetch and stops the countdown so its onFinish cannot call
        // setAnswer while the activity is in the background.
        super.onPause();
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    // десктроуер
    @Override
    public void onDestroy() {
        // удаляем временный файл, сохраняем избранное и отключаем ТТС
        if (tempfile != null) {
            // Cleanup runs in this order: temp share file, favourites saved to preferences, speech
            // service stopped, timer and SoundPool released, list cleared, HTTP connection closed.
            tempfile.delete();
        }
        saveFavorites();
        if (IsSpeechActive) {
            Intent i = new Intent(this, TTSService.class);
            stopService(i);
        }
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (soundPool != null)
            soundPool.release();
        queryList.clear();
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        super.onDestroy();
    }

    // кодируем адреса изображений
    private String encode(String url) {
        // Builds the full Wikimedia upload URL from a path relative to the wikipedia directory. A
        // path already containing "%" is taken as encoded and appended as is; otherwise the
        // multi-argument URI constructor quotes illegal characters and toASCIIString escapes
        // non-ASCII ones, so "commons/x/y/Starry Night.jpg" ends in "Starry%20Night.jpg". A
        // URISyntaxException falls back to plain concatenation.
        String encodedUrl = "https://upload.wikimedia.org/wikipedia/" + url;
        if (!url.contains("%")) {
            try {
                encodedUrl = new URI(
                        "https",
                        "upload.wikimedia.org",
                        "/wikipedia/" + url,
                        null
                ).toASCIIString();
            } catch (URISyntaxException e) {
                return encodedUrl;
            }
        }
        return encodedUrl;
    }

    /**
     * Loads four crowd and joker samples into a pool of up to 10 streams; loading is asynchronous,
     * and the listener flips loaded on the first completion whatever its status, so playSound may
     * run before every sample is ready.
     */
    private void initSound() {
        if (IsSoundActive) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded = true;
                }
            });
            soundYes = soundPool.load(this, R.raw.crowd_yes, 1);
            soundNo = soundPool.load(this, R.raw.crowd_no, 1);
            soundMC2 = soundPool.load(this, R.raw.mc2, 1);
            soundJoker = soundPool.load(this, R.raw.joker, 1);
        }
    }

    /**
     * Records slot 1 as the player's choice with a check mark and focus, clearing the marks of the
     * other three; nothing is scored until setAnswer runs.
     */
    public void controlOption1(View target) {
        player_answer = 1;
        opt1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(android.R.drawable.checkbox_on_background), null);
        opt2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt1.setFocusableInTouchMode(true);
        opt1.requestFocus();
        opt2.setFocusableInTouchMode(false);
        opt3.setFocusableInTouchMode(false);
        opt4.setFocusableInTouchMode(false);
    }

    /**
     * Same as controlOption1 for slot 2.
     */
    public void controlOption2(View target) {
        player_answer = 2;
        opt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt2.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(android.R.drawable.checkbox_on_background), null);
        opt3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt2.setFocusableInTouchMode(true);
        opt2.requestFocus();
        opt1.setFocusableInTouchMode(false);
        opt3.setFocusableInTouchMode(false);
        opt4.setFocusableInTouchMode(false);
    }

    /**
     * Same as controlOption1 for slot 3.
     */
    public void controlOption3(View target) {
        player_answer = 3;
        opt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt3.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(android.R.drawable.checkbox_on_background), null);
        opt4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt3.setFocusableInTouchMode(true);
        opt3.requestFocus();
        opt1.setFocusableInTouchMode(false);
        opt2.setFocusableInTouchMode(false);
        opt4.setFocusableInTouchMode(false);
    }

    /**
     * Same as controlOption1 for slot 4.
     */
    public void controlOption4(View target) {
        player_answer = 4;
        opt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        opt4.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(android.R.drawable.checkbox_on_background), null);
        opt4.setFocusableInTouchMode(true);
        opt4.requestFocus();
        opt1.setFocusableInTouchMode(false);
        opt2.setFocusableInTouchMode(false);
        opt3.setFocusableInTouchMode(false);
    }

    // нажатие на значок поиска
    public void controlSearch(View target) {
        // Offers "question - answer" labels of the active list in an auto-complete field that
        // starts suggesting after two typed characters. Picking one searches for the first item
        // whose label matches, so items with equal labels resolve to the earliest, and sets
        // lap_current to its 1-based index before redrawing.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View searchView = getLayoutInflater().inflate(R.layout.search, null);
        ArrayList<String> search_q = new ArrayList<>();

        // наполняем фильтруемый список
        if (IsFiltered) {
            for (QueryData qp : filterList) {
                search_q.add(qp.getQuestion() + " - " + qp.getAnswer());
            }
        } else {
            for (QueryData qp : queryList) {
                search_q.add(qp.getQuestion() + " - " + qp.getAnswer());
            }
        }
        AutoCompleteTextView sv = searchView.findViewById(R.id.search);
        sv.setThreshold(2);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.search_item, R.id.searchItem, search_q);
        sv.setAdapter(adapter);

        final AlertDialog dlg = alert.create();
        dlg.setTitle(getString(R.string.search_for));
        dlg.setView(searchView);
        dlg.show();
        // The listener is attached after show, which is fine because the dropdown can only open
        // once the dialog is visible; dismissal happens whether or not a match was found.
        sv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (IsFiltered) {
                    for (QueryData qp : filterList) {
                        if ((qp.getQuestion() + " - " + qp.getAnswer()).equals(parent.getItemAtPosition(position).toString())) {
                            lap_current = filterList.indexOf(qp) + 1;
                            displayQuery();
                            break;
                        }
                    }
                } else {
                    for (QueryData qp : queryList) {
                        if ((qp.getQuestion() + " - " + qp.getAnswer()).equals(parent.getItemAtPosition(position).toString())) {
                            lap_current = queryList.indexOf(qp) + 1;
                            displayQuery();
                            break;
                        }
                    }
                }
                dlg.dismiss();
            }
        });
    }

    // фильтрация
    public void controlFilter(View target) {
        // Acts as a toggle: with a filter active it restores the lap counters saved in setfilter
        // and redraws from the full list, otherwise it asks which filter to apply.
        if (IsFiltered) {
            IsFiltered = false;
            lap_current = save_current;
            lap_total = save_total;
            displayQuery();
        } else {
            final CharSequence[] items = getResources().getTextArray(R.array.filter_by);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.filter_by));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    setfilter(item);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // отдельные типы фильтрации
    private void setfilter(int item) {
        // Rebuilds filterList from the full queryList around the current item: 0 keeps favourites,
        // 1 keeps items with the same answer, 2 keeps items whose question holds the same
        // three-character period key after "(" or "(c. ".
        filterList.clear();
        // The period key is the three characters after the first "(", skipping a leading "c. ".
        // For example, "(1503)" and "(c. 1503)" both give "150", which matches the same decade. It
        // is computed for the period filter only; without "(" indexOf is -1 and the first three
        // characters are used, and too short a tail makes substring throw.
        String mod = item != 2 ? "" : this.query.getQuestion().substring(this.query.getQuestion().indexOf("(") + 1, this.query.getQuestion().indexOf("(") + 4);
        if (mod.equals("c. ")) {
            mod = this.query.getQuestion().substring(this.query.getQuestion().indexOf("(") + 4, this.query.getQuestion().indexOf("(") + 7);
        }
        // For each list item the inner loop stops at the first favourite with an equal URI, so
        // duplicate favourites still add the item once.
        boolean isfav = true;
        for (int i = 0; i < this.queryList.size(); i++) {
            switch (item) {
                // фильтрация по избранным
                case 0:
                    for (int f = 0; f < this.favList.size(); f++) {
                        isfav = this.queryList.get(i).getUri().equals(this.favList.get(f).getUri());
                        if (isfav) {
                            filterList.add(this.queryList.get(i));
                            break;
                        }
                    }
                    break;
                // фильтрация по тому же художнику
                case 1:
                    if (this.queryList.get(i).getAnswer().equals(this.query.getAnswer())) {
                        filterList.add(this.queryList.get(i));
                    }
                    break;
                // фильтрация по тому же периоду (первые цифры года в скобках)
                case 2:
                    if (this.queryList.get(i).getQuestion().contains("(" + mod) ||
                            this.queryList.get(i).getQuestion().contains("(c. " + mod)) {
                        filterList.add(this.queryList.get(i));
                    }
                    break;
            }
        }
        // если список отфильтрованных задач не нулевой
        if (filterList.size() > 0) {
            // Only a non-empty result switches to filtered mode; an empty one leaves the previous
            // view and counters untouched without feedback. The saved counters let controlFilter
            // return to the same position.
            IsFiltered = true;
            save_current = lap_current;
            save_total = lap_total;
            lap_current = 1;
            lap_total = filterList.size();
            displayQuery();
        }
    }

    // нажатие на значок избранное
    // при повторном нажатии на значок, убираем его из списка избранного
    public void controlFavorite(View target) {
        // Toggles the star for the current item. IsFavorite comes from the lookup in displayQuery,
        // so removal deletes the first entry with the same URI and adding appends one new
        // FavoriteData; the change reaches preferences only in onDestroy.
        if (IsFavorite) {
            lapsDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(android.R.drawable.btn_star_big_off), null);
            // удаляем избранное
            for (int f = 0; f < this.favList.size(); f++) {
                if (this.favList.get(f).getUri().equals(query.getUri())) {
                    favList.remove(f);
                    break;
                }
            }
            IsFavorite = false;
        } else {
            lapsDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(android.R.drawable.btn_star_big_on), null);
            favorite = new FavoriteData(query.getUri());
            favList.add(favorite);
            IsFavorite = true;
        }
    }

    // нажатие на картинку (скрываем или отображаем панель с 4-мя ответами)
    public void controlResizePic(View target) {
        // In quiz layouts hides the four options with GONE so the picture gets their space; in the
        // slideshow it hides the description instead. Showing again restores each option as
        // VISIBLE or INVISIBLE from its 50:50 flag, and in the slideshow starts the abstract fetch
        // that displayQuery skipped while the text was hidden.
        if (IsOptionVisible) {
            if (l_mode != ZQ.MODE_SLIDESHOW) {
                opt1.setVisibility(View.GONE);
                opt2.setVisibility(View.GONE);
                opt3.setVisibility(View.GONE);
                opt4.setVisibility(View.GONE);
            } else {
                queryDisplay.setVisibility(View.GONE);
            }
            IsOptionVisible = false;
        } else {
            if (l_mode != ZQ.MODE_SLIDESHOW) {
                if (IsOpt1Visible) {
                    opt1.setVisibility(View.VISIBLE);
                } else {
                    opt1.setVisibility(View.INVISIBLE);
                }
                if (IsOpt2Visible) {
                    opt2.setVisibility(View.VISIBLE);
                } else {
                    opt2.setVisibility(View.INVISIBLE);
                }
                if (IsOpt3Visible) {
                    opt3.setVisibility(View.VISIBLE);
                } else {
                    opt3.setVisibility(View.INVISIBLE);
                }
                if (IsOpt4Visible) {
                    opt4.setVisibility(View.VISIBLE);
                } else {
                    opt4.setVisibility(View.INVISIBLE);
                }
            } else {
                if (original_text.equals("")) {
                    new QueryExecute().execute(query.getUri());
                }
                queryDisplay.setVisibility(View.VISIBLE);
            }
            IsOptionVisible = true;
        }
    }

    // нажатие jokera
    public void controlMC2(View target) {
        // Hides both help buttons for the rest of this question, forces the options back on screen
        // and plays the joker sound; the removal itself waits three seconds.
        bt_fifty.setVisibility(View.INVISIBLE);
        // отключаем кнопку при использовании joker
        bt_skip.setVisibility(View.INVISIBLE);
        if (!IsOptionVisible) {
            opt1.setVisibility(View.VISIBLE);
            opt2.setVisibility(View.VISIBLE);
            opt3.setVisibility(View.VISIBLE);
            opt4.setVisibility(View.VISIBLE);
            if (l_mode == ZQ.MODE_PC) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);
            }
            IsOptionVisible = true;
        }
        // звуковой сигнал joker mc2
        playSound(soundMC2);
        // задержка 3 сек; only for the question still open
        final QueryData asked = query;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (query != asked || IsResolved) return;
                // Draws random slots until two distinct wrong ones are hidden; c remembers the
                // last hidden slot so the second draw must differ. With correct_answer 3: r=2 is
                // skipped as correct, r=0 hides option 1, r=0 again is skipped, r=3 hides option 4
                // and ends the loop. Three wrong slots always exist, so the loop ends.
                Random generator = new Random();
                int j = 0;
                int c = 99;
                // убираем два неправильных варианта ответа
                while (j < 2) {
                    int r = generator.nextInt(4);
                    // если это не правильный ответ и не тот же самый вариант, то убираем его
                    if (r + 1 != correct_answer) {
                        if (r != c) {
                            c = r;
                            if (r == 0) {
                                opt1.setVisibility(View.INVISIBLE);
                                if (l_mode == ZQ.MODE_PC) {
                                    iv1.setVisibility(View.INVISIBLE);
                                }
                                IsOpt1Visible = false;
                            }
                            if (r == 1) {
                                opt2.setVisibility(View.INVISIBLE);
                                if (l_mode == ZQ.MODE_PC) {
                                    iv2.setVisibility(View.INVISIBLE);
                                }
                                IsOpt2Visible = false;
                            }
                            if (r == 2) {
                                opt3.setVisibility(View.INVISIBLE);
                                if (l_mode == ZQ.MODE_PC) {
                                    iv3.setVisibility(View.INVISIBLE);
                                }
                                IsOpt3Visible = false;
                            }
                            if (r == 3) {
                                opt4.setVisibility(View.INVISIBLE);
                                if (l_mode == ZQ.MODE_PC) {
                                    iv4.setVisibility(View.INVISIBLE);
                                }
                                IsOpt4Visible = false;
                            }
                            j++;
                        }
                    }
                }
                // отнимаем 1 балл
                increaseHints();
            }
        }, 3000);

    }

    // отнимаем 1 балл
    private void increaseHints() {
        // The deduction hits the running total at once in both play modes; setAnswer also lowers
        // the recorded score of this question by the same count.
        hints++;
        points -= 1;
        pointsDisplay.setText(String.valueOf(points));
    }

    // нажатие клавиши старта и паузы
    public void controlPlay(View target) {
        // Slideshow play and pause. Pausing cancels the countdown and shows search; resuming moves
        // straight to the next item instead of restarting the current one.
        if (!IsPaused) {
            IsPaused = true;
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            bt_play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
            bt_search.setVisibility(View.VISIBLE);
        } else {
            IsPaused = false;
            bt_play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
            bt_search.setVisibility(View.INVISIBLE);
            increaseLap();
        }
    }

    // переход дальше
    public void controlNext(View target) {
        // Skips ahead in the slideshow, or past the current quiz question without scoring it.
        increaseLap();
    }

    // переход назад
    public void controlPrevious(View target) {
        this.decreaseLap();
    }

    // уменьшаем счетчик вопросов
    private void decreaseLap() {
        // Wraps backward from the first lap to lap_total, after stopping the countdown and any
        // speech for the current item.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (IsSpeechActive) {
            Intent i = new Intent(this, TTSService.class);
            stopService(i);
        }
        lap_current--;
        if (lap_current == 0) {
            lap_current = lap_total;
        }
        displayQuery();
    }

    // увеличиваем счетчик вопросов
    private void increaseLap() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (IsSpeechActive) {
            Intent i = new Intent(this, TTSService.class);
            stopService(i);
        }
        // Lap 10 of 10 becomes 11: the slideshow wraps to 1 and keeps going, while the quiz falls
        // into the result branch below.
        lap_current++;
        // после последнего вопроса переходим к первому
        if (lap_current > lap_total) {
            if (l_mode == ZQ.MODE_SLIDESHOW) {
                lap_current = 1;
            }
        }
        // The quiz ends after its last lap, or in credit mode once points reach zero; Result
        // receives the collected records and onActivityResult closes this activity when it
        // returns.
        if (lap_current > lap_total || (playmode.equals("b") && points <= 0)) {
            Intent i = new Intent(this, Result.class);
            // Handed on as a Parcelable list, as Result reads it. Result must read the same key.
            i.putParcelableArrayListExtra("com.renralio.earthquiz.resultList", resultList);
            requestcode = ZQ.ACT_RESULT;
            startActivityForResult(i, requestcode);
        } else {
            if (lap_current > lap_total) {
                lap_current = 1;
            }
            displayQuery();
        }
    }

    // нажатие на значок следующий вопрос или ответ
    public void controlResolve(View target) {
        // Resolving needs a ticked option; once resolved the same button reads "next" and
        // advances. An unticked, unresolved question is ignored here but still resolves when the
        // countdown finishes.
        if (player_answer != 0 || IsResolved) {
            setAnswer();
        }
    }

    public void setAnswer() {
        // First call for a quiz question: mark it resolved, stop the fetch and timer, hide help
        // and timer, reveal every option, then score and record. Slideshow calls and later calls
        // go to the else branch to advance.
        if (!IsResolved && l_mode != ZQ.MODE_SLIDESHOW) {
            // флаг - задача разрешена
            IsResolved = true;
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            timeDisplay.setVisibility(View.INVISIBLE);
            bt_fifty.setVisibility(View.INVISIBLE);
            bt_skip.setVisibility(View.INVISIBLE);
            bt_wiki.setVisibility(View.VISIBLE);
            bt_resolve.setText(R.string.bt_next);
            initOptions();
            opt1.setVisibility(View.VISIBLE);
            opt2.setVisibility(View.VISIBLE);
            opt3.setVisibility(View.VISIBLE);
            opt4.setVisibility(View.VISIBLE);
            if (l_mode == ZQ.MODE_PC) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);
            }
            // если для текущей задачи загружено описание картины
            if ((original_query == query.getQuestion()) && (original_text != "")) {
                // The enclosing test compares both strings by reference: original_query must be
                // the same String object saved in displayQuery, and original_text stays the
                // interned "" literal until QueryExecute stores an abstract. When both hold, the
                // big picture gives way to a small copy and the scrollable abstract.
                if (myIv != null)
                    myIv.setVisibility(View.INVISIBLE);
                // выводим саму картину маленьким размером
                if (image != null) {
                    myIv_half.setVisibility(View.VISIBLE);
                    myIv_half.setImageDrawable(image);
                } else {
                    myIv_half.setVisibility(View.GONE);
                }
                if (IsOptionVisible) {
                    queryDisplay.setVisibility(View.VISIBLE);
                }
                queryDisplay.setMovementMethod(new ScrollingMovementMethod()); // set the text scrollable
                queryDisplay.setText(original_text);
            }
            // The correct slot gets a star and focus. In MODE_PC the option buttons carry no text
            // until now, so they are labelled with titles for an even sort value and artists
            // otherwise, in the same slot order DownloadImages received the pictures.
            if (correct_answer == 1) {
                opt1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(android.R.drawable.star_big_on), null);
                opt1.setFocusableInTouchMode(true);
                opt1.requestFocus();
                if (l_mode == ZQ.MODE_PC) {
                    if (query.getSort() % 2 == 0) {
                        opt1.setText(query.getQuestion());
                        opt2.setText(query_1.getQuestion());
                        opt3.setText(query_2.getQuestion());
                        opt4.setText(query_3.getQuestion());
                    } else {
                        opt1.setText(query.getAnswer());
                        opt2.setText(query_1.getAnswer());
                        opt3.setText(query_2.getAnswer());
                        opt4.setText(query_3.getAnswer());
                    }
                }
            }
            if (correct_answer == 2) {
                opt2.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(android.R.drawable.star_big_on), null);
                opt2.setFocusableInTouchMode(true);
                opt2.requestFocus();
                if (l_mode == ZQ.MODE_PC) {
                    if (query.getSort() % 2 == 0) {
                        opt2.setText(query.getQuestion());
                        opt1.setText(query_1.getQuestion());
                        opt3.setText(query_2.getQuestion());
                        opt4.setText(query_3.getQuestion());
                    } else {
                        opt2.setText(query.getAnswer());
                        opt1.setText(query_1.getAnswer());
                        opt3.setText(query_2.getAnswer());
                        opt4.setText(query_3.getAnswer());
                    }
                }
            }
            if (correct_answer == 3) {
                opt3.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(android.R.drawable.star_big_on), null);
                opt3.setFocusableInTouchMode(true);
                opt3.requestFocus();
                if (l_mode == ZQ.MODE_PC) {
                    if (query.getSort() % 2 == 0) {
                        opt3.setText(query.getQuestion());
                        opt1.setText(query_1.getQuestion());
                        opt2.setText(query_2.getQuestion());
                        opt4.setText(query_3.getQuestion());
                    } else {
                        opt3.setText(query.getAnswer());
                        opt1.setText(query_1.getAnswer());
                        opt2.setText(query_2.getAnswer());
                        opt4.setText(query_3.getAnswer());
                    }
                }
            }
            if (correct_answer == 4) {
                opt4.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(android.R.drawable.star_big_on), null);
                opt4.setFocusableInTouchMode(true);
                opt4.requestFocus();
                if (l_mode == ZQ.MODE_PC) {
                    if (query.getSort() % 2 == 0) {
                        opt4.setText(query.getQuestion());
                        opt1.setText(query_1.getQuestion());
                        opt2.setText(query_2.getQuestion());
                        opt3.setText(query_3.getQuestion());
                    } else {
                        opt4.setText(query.getAnswer());
                        opt1.setText(query_1.getAnswer());
                        opt2.setText(query_2.getAnswer());
                        opt3.setText(query_3.getAnswer());
                    }
                }
            }
            int points_p1;
            String tts;
            // Right answers earn 10 and play the cheer; a wrong pick speaks the wrong-answer
            // phrase, while no pick at all speaks nothing but still plays the groan.
            if (correct_answer == player_answer) {
                tts = getString(R.string.answer_c) + ". ";
                playSound(soundYes);
                points_p1 = 10;
            } else {
                if (player_answer != 0) {
                    tts = getString(R.string.answer_w) + ". ";
                } else {
                    tts = "";
                }
                playSound(soundNo);
                points_p1 = 0;
            }
            // Mode "a" adds 10 or 0; credit mode subtracts 0 for a right answer and 10 for a wrong
            // or missing one.
            if (playmode.equals("a")) {
                points += points_p1;
            } else {
                points -= 10 - points_p1;
            }
            pointsDisplay.setText(String.valueOf(points));

            // делаем правильный ответ
            String correct_ans = query.getQuestion() + ", " + query.getAnswer();

            // озвучиваем результат ответа
            if (IsSpeechActive) {
                // TTS
                Intent i = new Intent(this, TTSService.class);
                // TTSService reads the spoken text under this extra key; both places that start
                // the service use the same key.
                i.putExtra("com.renralio.earthquiz.tts_out", tts);
                myTTS = startService(i);
            }

            // рассчитываем конечное количество баллов
            points_p1 = points_p1 - hints;
            // The recorded score is the question's points minus hints, floored at 0: right with
            // one 50:50 gives 9, wrong gives 0 however many hints were used.
            if (points_p1 < 0) {
                points_p1 = 0;
            }
            hints = 0;
            result = new ResultData();

            // One ResultData per resolved question, holding the lap number as text and the answer
            // as "question, answer".
            result.setLap(String.valueOf(lap_current));
            result.setQuery(query.getQuestion());
            result.setUri(query.getUri());
            result.setWiki(query.getWiki());
            result.setAnswer(correct_ans);
            result.setPointsP1(points_p1);
            resultList.add(result);
        } else {
            // задача уже разрешена - переходим к следующему вопросу
            // (в режиме просмотра коллекции только если показ не на паузе)
            if (!(l_mode == ZQ.MODE_SLIDESHOW && IsPaused)) {
                // Advancing is held back only for a paused slideshow, because its countdown runs
                // even while paused and its onFinish lands here.
                increaseLap();
            }
        }
    }

    // нажатие на значок Joker
    public void controlSkip(View target) {
        // Raising skips makes displayQuery take the next list item for the same lap, so a skipped
        // question costs no lap and leaves no record; the button is hidden once skips reaches
        // MAX_SKIP.
        skips++;
        displayJoker();
        playSound(soundJoker);
        // сброс таймера
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        displayQuery();
    }

    // переход к вики описанию
    public void controlWiki() {
        // Menu entry point; the View argument is not used.
        controlWiki(null);
    }

    // переход к вики описанию
    public void controlWiki(View target) {
        // An empty wiki field opens the English Wikipedia article named by the item URI; otherwise
        // the localized base URL from resources is joined with the wiki title, spaces turned into
        // underscores.
        String url;

        if (query.getWiki().equals("")) {
            url = "http://en.wikipedia.org/wiki/" + query.getUri();
        } else {
            url = getString(R.string.wiki_url) + query.getWiki();
            url = url.replace(' ', '_');
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // расшаривание
    public void controlShare() {
        // создаем файл и пишем в него
        Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // Renders the picture into a bitmap, compresses it to PNG in memory and writes it to a
        // file named after the picture's last path segment, deleting the previous share file
        // first.
        Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        image.draw(canvas);
        if (tempfile != null) {
            tempfile.delete();
        }
        String filename = getfilename(query.getPic());
        tempfile = new File(getApplicationContext().getFilesDir().getPath() + File.separator + filename);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        boolean ok = true;
        try {
            //noinspection ResultOfMethodCallIgnored
            tempfile.createNewFile();
            FileOutputStream fos = new FileOutputStream(tempfile);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        // Only a successfully written file is shared, through a FileProvider content URI with read
        // permission granted to the receiver; the authority string must match a provider declared
        // for the app.
        if (ok) {
            // получаем uri файла через FileProvider
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getString(R.string.file_provider_authority),
                    tempfile);
            String url;
            if (query.getWiki().equals("")) {
                url = "http://en.wikipedia.org/wiki/" + query.getUri();
            } else {
                url = getString(R.string.wiki_url) + query.getWiki();
                url = url.replace(' ', '_');
            }

            // The text is the abstract when one was fetched, otherwise "'title', painting by
            // artist", followed by the article link and a closing line.
            String shareBody;
            if (original_text.equals("")) {
                shareBody = "'" + query.getQuestion() + "', " + getString(R.string.painting_by) + " " + query.getAnswer();
            } else {
                shareBody = original_text;
            }

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/png");
            shareBody = shareBody + "\n\n" + getString(R.string.share_body1) + ": " + url + "\n\n" + getString(R.string.share_body2);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, query.getQuestion() + ", " + query.getAnswer());
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, getString(R.string.bt_share) + " " + getString(R.string.share_via)));
        }
    }

    // читаем имя файла
    private String getfilename(String query) {
        // Last "/" segment of the path, so "commons/x/y/Foo.jpg" gives "Foo.jpg"; a path without
        // "/" comes back whole.
        String[] sp = query.split("/");
        return (sp[sp.length - 1]);
    }

    // нажатие на ссылку источника изображения на вики
    public void controlSource() {
        // Links to the Commons file page. When the second-to-last segment is itself an image name,
        // as in ".../Name.jpg/800px-Name.jpg", that segment is used; otherwise the last one. The
        // path needs at least two segments.
        String url;
        String[] sp = query.getPic().split("/");
        if ((sp[sp.length - 2].endsWith("jpg")) ||
                (sp[sp.length - 2].endsWith("JPG")) ||
                (sp[sp.length - 2].endsWith("jpeg")) ||
                (sp[sp.length - 2].endsWith("png"))) {
            url = "http://commons.wikimedia.org/wiki/File:" + sp[sp.length - 2];
        } else {
            url = "http://commons.wikimedia.org/wiki/File:" + sp[sp.length - 1];
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // таймер
    public class MapCountDown extends CountDownTimer {
        /**
         * Countdown that ticks every interval; the quiz shows the time only in its last 30
         * seconds, and on expiry setAnswer resolves the question or advances the slideshow.
         */
        public MapCountDown(long startTime, long interval) {
            super(startTime, interval);
        }

        /**
         * Resolves a quiz question with whatever is ticked; in the slideshow setAnswer moves to
         * the next slide unless paused.
         */
        @Override
        public void onFinish() {
            setAnswer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // в режиме просмотра коллекции не применяется
            if (l_mode == ZQ.MODE_SLIDESHOW) return;
            // отображаем таймер
            if (millisUntilFinished < 30000) {
                // Below 30 seconds both help buttons are hidden for good on this question, and the
                // time is shown as mm:ss.
                bt_fifty.setVisibility(View.INVISIBLE);
                // отключаем кнопку при использовании таймера менее 30 сек
                bt_skip.setVisibility(View.INVISIBLE);
                timer = getString(R.string.timer) + " " + formatTime(millisUntilFinished);
                timeDisplay.setText(timer);
            }
        }

        /**
         * 29 500 ms gives 29 seconds and 0 minutes, shown as "00:29"; minutes wrap at 60.
         */
        private String formatTime(long millis) {
            long seconds = millis / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;
            String secondsD = String.valueOf(seconds);
            String minutesD = String.valueOf(minutes);
            if (seconds < 10)
                secondsD = "0" + seconds;
            if (minutes < 10)
                minutesD = "0" + minutes;
            return minutesD + ":" + secondsD;
        }
    }

    private void initTimer() {
        // The slideshow stays up for disptime seconds, so the default "9" gives 9000 ms; a quiz
        // question gets 60 seconds. Ticks come every 100 ms.
        if (l_mode == ZQ.MODE_SLIDESHOW) {
            timerDuration = disptime * 1000;
        } else {
            timerDuration = 60 * 1000;  // 60 sec
        }
        mCountDownTimer = new MapCountDown(timerDuration, 100);
        mCountDownTimer.start();
    }

    // загрузка изображения (при высоком разрешении пробуем 800, 600, 400 px, затем исходный размер)
    private class DownloadImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... picurl) {

            // Resets the shared picture so the UI sees null if every attempt fails.
            image = null;
            isPortrait = false;
            // With hi-res on the loop starts at 0 and tries 800, 600 and 400 px thumbnails before
            // the original URL; with it off it starts at 3 and tries only the original.
            int quality = 0;
            String newurl = picurl[0];
            if (!IsHiresActive) {
                quality = 3;
            }

            // The size token is the three characters before "px" plus "px": in
            // ".../300px-Name.jpg" the token "300px" is replaced by each target size. Without "px"
            // (k of -1 or 0) the original URL is requested on every pass.
            int k = picurl[0].indexOf("px");
            for (int i = quality; i < 4; i++) {
                try {
                    if (k > 0) {
                        String px = picurl[0].substring(k - 3, k + 2);
                        switch (i) {
                            case 0: {
                                newurl = picurl[0].replace(px, "800px");
                                break;
                            }
                            case 1: {
                                newurl = picurl[0].replace(px, "600px");
                                break;
                            }
                            case 2: {
                                newurl = picurl[0].replace(px, "400px");
                                break;
                            }
                            case 3: {
                                newurl = picurl[0];
                                break;
                            }
                        }
                    }
                    // Any failure, including a stream that does not decode and leaves image null
                    // so the width check throws, is swallowed and the next size is tried; the
                    // first success returns at once.
                    InputStream input = (InputStream) new URL(encode(newurl)).getContent();
                    image = Drawable.createFromStream(input, "src");
                    input.close();
                    if (image.getIntrinsicWidth() < image.getIntrinsicHeight()) {
                        isPortrait = true;
                    }
                    return null;
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Shows the picture area and, in MODE_MCP, starts the timer or, on failure, redraws the
         * same question as text with displayQuery(true). A failed slideshow picture is logged and
         * the timer still starts, so the show moves on after disptime.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            myIv.setVisibility(View.VISIBLE);
            if (IsOptionVisible & (queryDisplay != null)) {
                queryDisplay.setVisibility(View.VISIBLE);
            }

            switch (l_mode) {
                case ZQ.MODE_MCP:
                    if (image == null) {
                        displayQuery(true);
                        break;
                    } else {
                        myIv.setImageDrawable(image);
                    }
                    initTimer();
                    break;
                case ZQ.MODE_SLIDESHOW:
                    if (image != null) {
                        myIv.setImageDrawable(image);
                    } else {
                        Log.e("PQ", query.getQuestion() + ";" + query.getAnswer() + ";" + query.getWiki());
                    }
                    initTimer();
                    break;
            }
        }
    }

    // загружаем 4 изображения в 2 режиме
    private class DownloadImages extends AsyncTask<String, Void, String> {

        /**
         * Downloads the four MODE_PC pictures in slot order. A failure in the slot holding the
         * correct picture returns "skip"; a distractor failure only leaves that slot empty.
         */
        @Override
        protected String doInBackground(String... picurl) {
            image = null;
            isPortrait = false;

            try {
                InputStream input = (InputStream) new URL(encode(picurl[0])).getContent();
                image1 = Drawable.createFromStream(input, "src");
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (correct_answer == 1) {
                    Log.e("PQ", query.getQuestion() + ";" + query.getAnswer() + ";" + query.getWiki());
                    return "skip";
                }
            }
            try {
                InputStream input2 = (InputStream) new URL(encode(picurl[1])).getContent();
                image2 = Drawable.createFromStream(input2, "src");
                input2.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (correct_answer == 2) {
                    Log.e("PQ", query.getQuestion() + ";" + query.getAnswer() + ";" + query.getWiki());
                    return "skip";
                }
            }
            try {
                InputStream input3 = (InputStream) new URL(encode(picurl[2])).getContent();
                image3 = Drawable.createFromStream(input3, "src");
                input3.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (correct_answer == 3) {
                    Log.e("PQ", query.getQuestion() + ";" + query.getAnswer() + ";" + query.getWiki());
                    return "skip";
                }
            }
            try {
                InputStream input4 = (InputStream) new URL(encode(picurl[3])).getContent();
                image4 = Drawable.createFromStream(input4, "src");
                input4.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (correct_answer == 4) {
                    Log.e("PQ", query.getQuestion() + ";" + query.getAnswer() + ";" + query.getWiki());
                    return "skip";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success shows options and pictures and starts the timer. Failure counts a hidden
            // skip and redraws, so the next list item replaces this question within the same lap.
            super.onPostExecute(result);

            // A correct picture in slot 1 that did not decode is also treated as failure.
            if (result == null && (image1 != null || correct_answer != 1)) {
                progressBar.setVisibility(View.GONE);
                opt1.setVisibility(View.VISIBLE);
                opt2.setVisibility(View.VISIBLE);
                opt3.setVisibility(View.VISIBLE);
                opt4.setVisibility(View.VISIBLE);
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);

                if (image1 != null) {
                    iv1.setImageDrawable(image1);
                }
                if (image2 != null) {
                    iv2.setImageDrawable(image2);
                }
                if (image3 != null) {
                    iv3.setImageDrawable(image3);
                }
                if (image4 != null) {
                    iv4.setImageDrawable(image4);
                }

                initTimer();
            } else {
                hidden_skips++;
                displayQuery();
            }
        }
    }

    /**
     * Plays at the music stream's current volume ratio, e.g. 6 of 15 gives 0.4 on both channels,
     * with priority 1, no loop and normal rate.
     */
    private void playSound(int id) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int dispVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume = (float) dispVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (loaded) {
            soundPool.play(id, volume, volume, 1, 0, 1.0f);
        }
    }

    // показ ответа
    public void controlLocate(View target) {
        // Unlike controlResolve this resolves without a ticked option, which scores as wrong; a
        // second call advances.
        setAnswer();
    }

    // возвращаемся к главному меню после отображения результатов
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // Returning from Result closes the quiz whatever result code it sent.
        if (requestCode == ZQ.ACT_RESULT) {
            finish();
        }
    }

    private void displayQuery() {
        // Normal redraw; true is passed only after a failed single-picture download.
        displayQuery(false);
    }

    // построение экрана задачи
    private void displayQuery(boolean imgerror) {
        // Replaces the UI thread's StrictMode policy with one that permits every operation, disk
        // and network included.
        StrictMode.ThreadPolicy policy;
        policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Turns a requested start URI into a lap number; it is cleared only when found, so an
        // unknown URI is searched again on every redraw.
        if (start_uri != null) {
            for (QueryData qp : queryList) {
                if (qp.getUri().equals(start_uri)) {
                    lap_current = queryList.indexOf(qp) + 1;
                    start_uri = null;
                    break;
                }
            }
        }

        // сброс httpconnection
        if (httpClient != null) {
            // Aborts the previous item's abstract fetch before a new one may start.
            httpClient.getConnectionManager().shutdown();
        }

        // если режим просмотра коллекции, то переинициализация не требуется
        if (l_mode != ZQ.MODE_SLIDESHOW) {
            // Quiz layouts fall back to text-only MODE_MC when offline or after a picture failure;
            // otherwise MODE_MCP is a provisional choice that the mode setting may replace below.
            if (imgerror || !isOnline()) {
                l_mode = ZQ.MODE_MC;
            } else {
                l_mode = ZQ.MODE_MCP;
            }
        } else if (imgerror) {
            // A slideshow redraw flagged with a picture error moves on one lap first.
            increaseLap();
        }

        // Zero-based index into the active list: skipped and silently replaced questions push the
        // pick forward without using up a lap. For example, lap 3 with 1 skip and 1 hidden skip
        // gives index 4, the fifth item. Past the end of the list the quiz ends as after its last
        // question.
        int l_num = lap_current + skips + hidden_skips - 1;
        if (l_num >= (IsFiltered ? filterList : queryList).size()) {
            lap_current = lap_total;
            increaseLap();
            return;
        }
        // Each new question starts unresolved, which setAnswer and the delayed 50:50 check.
        IsResolved = false;

        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // Quiz questions start with all four options and the panel marked visible, undoing a
        // previous 50:50.
        if (l_mode != ZQ.MODE_SLIDESHOW) {
            initOptions();
        }
        if (IsFiltered) {
            query = filterList.get(l_num);
        } else {
            query = queryList.get(l_num);
        }

        // MODE_MC and the slideshow keep their layout. With mode 0 the parity of the current
        // millisecond picks picture-question or picture-choice layout for this question.
        if (l_mode != ZQ.MODE_SLIDESHOW && l_mode != ZQ.MODE_MC) {
            if (mode == 0) {
                // random mode "картины" и "картинки"
                if ((System.currentTimeMillis() % 2) == 0) {
                    l_mode = ZQ.MODE_MCP;
                } else {
                    l_mode = ZQ.MODE_PC;
                }
            } else {
                l_mode = mode;
            }
        }
        // Header text for the slideshow, artist above title.
        category = query.getAnswer() + "\n" + query.getQuestion();
        // три вариант текста для вопроса - mode 1, 2, 3
        String mc = getString(R.string.q_mc);
        String mc2 = getString(R.string.q_mc2);
        String nc = getString(R.string.q_nc) + query.getQuestion() + "'?";
        String nc2 = getString(R.string.q_nc2) + " " + query.getAnswer() + "?";
        String pc = getString(R.string.q_pc) + query.getQuestion() + "'?";
        String pc2 = getString(R.string.q_pc2) + " " + query.getAnswer() + "?";

        // строим стренцу для решения задачи
        switch (l_mode) {
            // Every case calls setContentView and then re-binds the views it uses, because the old
            // references point into the replaced layout; fields not re-bound keep pointing at
            // views of an earlier layout.
            case ZQ.MODE_MC:
                player_answer = 0;
                setContentView(R.layout.query_mc);
                this.bt_fifty = findViewById(R.id.bt_fifty);
                myIv = findViewById(R.id.ImageView);
                myIv.setOnTouchListener(this);
                myIv_half = findViewById(R.id.ImageView2);
                myIv.setVisibility(View.INVISIBLE);
                myIv_half.setVisibility(View.GONE);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                displayJoker();
                bt_wiki = findViewById(R.id.bt_wiki);
                bt_resolve = findViewById(R.id.bt_resolve);
                opt1 = findViewById(R.id.bt_option1);
                opt2 = findViewById(R.id.bt_option2);
                opt3 = findViewById(R.id.bt_option3);
                opt4 = findViewById(R.id.bt_option4);
                queryDisplay = findViewById(R.id.query);
                categoryDisplay = findViewById(R.id.category);
                break;
            // MODE_PC leaves the option buttons without text; setAnswer fills them once the
            // question is resolved.
            case ZQ.MODE_PC:
                player_answer = 0;
                setContentView(R.layout.query_pc);
                this.bt_fifty = findViewById(R.id.bt_fifty);
                displayJoker();
                bt_wiki = findViewById(R.id.bt_wiki);
                bt_resolve = findViewById(R.id.bt_resolve);
                opt1 = findViewById(R.id.bt_option1);
                opt2 = findViewById(R.id.bt_option2);
                opt3 = findViewById(R.id.bt_option3);
                opt4 = findViewById(R.id.bt_option4);
                iv1 = findViewById(R.id.IV1);
                iv2 = findViewById(R.id.IV2);
                iv3 = findViewById(R.id.IV3);
                iv4 = findViewById(R.id.IV4);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                question_full = mc + " " + query.getQuestion() + "?";
                categoryDisplay = findViewById(R.id.category);
                break;
            case ZQ.MODE_MCP:
                player_answer = 0;
                setContentView(R.layout.query_mc);
                this.bt_fifty = findViewById(R.id.bt_fifty);
                displayJoker();
                bt_wiki = findViewById(R.id.bt_wiki);
                bt_resolve = findViewById(R.id.bt_resolve);
                opt1 = findViewById(R.id.bt_option1);
                opt2 = findViewById(R.id.bt_option2);
                opt3 = findViewById(R.id.bt_option3);
                opt4 = findViewById(R.id.bt_option4);
                queryDisplay = findViewById(R.id.query);
                queryDisplay.setVisibility(View.INVISIBLE);
                myIv = findViewById(R.id.ImageView);
                myIv.setOnTouchListener(this);
                myIv_half = findViewById(R.id.ImageView2);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                categoryDisplay = findViewById(R.id.category);
                break;
            // The slideshow layout has no option buttons; play and search buttons reflect
            // IsPaused, and the header's filter icon reflects IsFiltered.
            case ZQ.MODE_SLIDESHOW:
                setContentView(R.layout.query_show);
                bt_play = findViewById(R.id.bt_play);
                bt_play.setKeepScreenOn(true);
                bt_search = findViewById(R.id.bt_search);
                if (!IsPaused) {
                    bt_play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
                    bt_search.setVisibility(View.INVISIBLE);
                } else {
                    bt_play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
                    bt_search.setVisibility(View.VISIBLE);
                }
                queryDisplay = findViewById(R.id.query);
                myIv = findViewById(R.id.ImageView);
                myIv.setOnTouchListener(this);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                question_full = query.getQuestion();
                categoryDisplay = findViewById(R.id.category);
                categoryDisplay.setText(category);
                if (IsFiltered) {
                    categoryDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.filter_full), null);
                } else {
                    categoryDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.filter_empty), null);
                }
                break;
        }

        if (skips == ZQ.MAX_SKIP) {
            bt_skip.setVisibility(View.INVISIBLE);
        }
        // Bound after the switch because every layout provides these three views under the same
        // ids.
        lapsDisplay = findViewById(R.id.laps);
        pointsTitle = findViewById(R.id.title_points);
        pointsDisplay = findViewById(R.id.points);

        // показываем счетчики вопросов и баллов
        if (playmode.equals("a") || l_mode == ZQ.MODE_SLIDESHOW) {
            // Mode "a" and the slideshow show "lap / total"; credit mode shows only the lap and
            // relabels the score as credits.
            lapsDisplay.setText(String.valueOf(lap_current) + " / " + String.valueOf(lap_total));
            if (l_mode != ZQ.MODE_SLIDESHOW)
                pointsDisplay.setText(String.valueOf(points));
        } else {
            lapsDisplay.setText(String.valueOf(lap_current));
            pointsTitle.setText(getString(R.string.pref_credits));
            pointsDisplay.setText(String.valueOf(points));
        }
        // Items with a picture in MODE_MCP or the slideshow hide the image behind the spinner and
        // start the download; the abstract fetch starts too, except in a slideshow whose text
        // panel is hidden, where controlResizePic starts it later.
        if ((query.getPic().length() > 0) && l_mode != ZQ.MODE_MC && l_mode != ZQ.MODE_PC) {
            // сохраняем первоначальные опции и вопрос
            original_text = "";
            // original_text is reset so setAnswer and controlShare treat the abstract as missing
            // until QueryExecute stores one.
            original_query = query.getQuestion();
            myIv.setVisibility(View.GONE);
            if (myIv_half != null) {
                myIv_half.setVisibility(View.GONE);
            }
            if (queryDisplay != null) {
                queryDisplay.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
            new DownloadImage().execute(query.getPic());
            if (IsOptionVisible || l_mode != ZQ.MODE_SLIDESHOW) {
                new QueryExecute().execute(query.getUri());
            }
        } else if (l_mode == ZQ.MODE_SLIDESHOW) {
            // Slideshow items without a picture are skipped by advancing one lap.
            increaseLap();
        } else {
            // если у задачи нет изображения - переходим в текстовый режим
            if (l_mode == ZQ.MODE_MCP) {
                // An MODE_MCP question without a picture becomes a text question here, and its
                // timer starts now because no download will start it.
                l_mode = ZQ.MODE_MC;
                queryDisplay.setVisibility(View.VISIBLE);
                initTimer();
            }
        }

        Random generator = new Random();
        // The do-while loops below redraw until they hold distinct values, so they end only if
        // queryList holds at least four distinct answers, or four distinct titles for the title
        // questions.
        int list_size = queryList.size();

        switch (l_mode) {
            case ZQ.MODE_MCP:
            case ZQ.MODE_MC:
                bt_wiki.setVisibility(View.INVISIBLE);
                bt_resolve.setText(getString(R.string.bt_resolve));
                String a, a1, a2, a3;
                // An odd sort value asks for the title given the artist; an even value, or any
                // question redrawn after a picture failure, asks for the artist, using the text
                // variant in MODE_MC and the picture variant in MODE_MCP.
                if ((query.getSort() % 2 != 0) && !imgerror) {
                    // mc mode "Указать картину художника"
                    if (l_mode == ZQ.MODE_MC) {
                        question_full = nc2;
                    } else {
                        question_full = mc2;
                    }
                    a = query.getQuestion();
                    do {
                        int n = generator.nextInt(list_size);
                        query_1 = queryList.get(n);
                        a1 = query_1.getQuestion();
                    } while (query_1.getQuestion().equals(query.getQuestion()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_2 = queryList.get(n);
                        a2 = query_2.getQuestion();
                    } while (query_2.getQuestion().equals(query.getQuestion()) || query_2.getQuestion().equals(query_1.getQuestion()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_3 = queryList.get(n);
                        a3 = query_3.getQuestion();
                    } while (query_3.getQuestion().equals(query.getQuestion())
                            || query_3.getQuestion().equals(query_1.getQuestion())
                            || query_3.getQuestion().equals(query_2.getQuestion()));
                } else {
                    // mc mode "Указать автора картины"
                    if (l_mode == ZQ.MODE_MC) {
                        question_full = nc;
                    } else {
                        question_full = mc;
                    }
                    a = query.getAnswer();
                    do {
                        int n = generator.nextInt(list_size);
                        query_1 = queryList.get(n);
                        a1 = query_1.getAnswer();
                    } while (query_1.getAnswer().equals(query.getAnswer()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_2 = queryList.get(n);
                        a2 = query_2.getAnswer();
                    } while (query_2.getAnswer().equals(query.getAnswer()) || query_2.getAnswer().equals(query_1.getAnswer()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_3 = queryList.get(n);
                        a3 = query_3.getAnswer();
                    } while (query_3.getAnswer().equals(query.getAnswer())
                            || query_3.getAnswer().equals(query_1.getAnswer())
                            || query_3.getAnswer().equals(query_2.getAnswer()));
                }
                // A text question has no picture, so the question goes in the body; with a picture
                // it goes in the header above it.
                if (l_mode == ZQ.MODE_MC) {
                    queryDisplay.setText(question_full);
                } else {
                    categoryDisplay.setText(question_full);
                }
                // Random slot for the right answer; the distractors fill the remaining slots in
                // order, e.g. cg 1 puts the answer in option 2 and a1, a2, a3 in options 1, 3 and
                // 4.
                int cg = generator.nextInt(4);
                if (cg == 0) {
                    correct_answer = 1;
                    opt1.setText(a);
                    opt2.setText(a1);
                    opt3.setText(a2);
                    opt4.setText(a3);
                }
                if (cg == 1) {
                    correct_answer = 2;
                    opt2.setText(a);
                    opt1.setText(a1);
                    opt3.setText(a2);
                    opt4.setText(a3);
                }
                if (cg == 2) {
                    correct_answer = 3;
                    opt3.setText(a);
                    opt1.setText(a1);
                    opt2.setText(a2);
                    opt4.setText(a3);
                }
                if (cg == 3) {
                    correct_answer = 4;
                    opt4.setText(a);
                    opt1.setText(a1);
                    opt2.setText(a2);
                    opt3.setText(a3);
                }
                opt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                timeDisplay = findViewById(R.id.timer);
                timeDisplay.setVisibility(View.VISIBLE);
                break;
            case ZQ.MODE_PC:
                bt_wiki.setVisibility(View.INVISIBLE);
                bt_resolve.setText(getString(R.string.bt_resolve));
                // Odd sort asks for a picture by the named artist, so distractors need other
                // artists; even sort asks for the picture with the named title.
                if ((query.getSort() % 2 != 0) && !imgerror) {
                    // picture mode "Найдите картину автора?"
                    a = query.getAnswer();
                    question_full = pc2;
                    do {
                        int n = generator.nextInt(list_size);
                        query_1 = queryList.get(n);
                    } while (query_1.getAnswer().equals(query.getAnswer()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_2 = queryList.get(n);
                    } while (query_2.getAnswer().equals(query.getAnswer())
                            || query_2.getAnswer().equals(query_1.getAnswer()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_3 = queryList.get(n);
                    } while (query_3.getAnswer().equals(query.getAnswer())
                            || query_3.getAnswer().equals(query_1.getAnswer())
                            || query_3.getAnswer().equals(query_2.getAnswer()));
                } else {
                    // picture mode "Найдите картину по названию"
                    a = query.getQuestion();
                    question_full = pc;
                    do {
                        int n = generator.nextInt(list_size);
                        query_1 = queryList.get(n);
                    } while (query_1.getQuestion().equals(query.getQuestion()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_2 = queryList.get(n);
                    } while (query_2.getQuestion().equals(query.getQuestion())
                            || query_2.getQuestion().equals(query_1.getQuestion()));
                    do {
                        int n = generator.nextInt(list_size);
                        query_3 = queryList.get(n);
                    } while (query_3.getQuestion().equals(query.getQuestion())
                            || query_3.getQuestion().equals(query_1.getQuestion())
                            || query_3.getQuestion().equals(query_2.getQuestion()));
                }
                // Options and pictures stay hidden behind the spinner until DownloadImages
                // reports; the image slots are cleared so failures show as null.
                progressBar.setVisibility(View.VISIBLE);
                opt1.setVisibility(View.GONE);
                opt2.setVisibility(View.GONE);
                opt3.setVisibility(View.GONE);
                opt4.setVisibility(View.GONE);
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);
                image1 = null;
                image2 = null;
                image3 = null;
                image4 = null;
                // The correct picture goes to slot cg+1 and distractors keep the order query_1,
                // query_2, query_3 in the remaining slots, the order setAnswer relies on when
                // labelling.
                cg = generator.nextInt(4);
                if (cg == 0) {
                    correct_answer = 1;
                    new DownloadImages().execute(query.getPic(), query_1.getPic(), query_2.getPic(), query_3.getPic());
                }
                if (cg == 1) {
                    correct_answer = 2;
                    new DownloadImages().execute(query_1.getPic(), query.getPic(), query_2.getPic(), query_3.getPic());
                }
                if (cg == 2) {
                    correct_answer = 3;
                    new DownloadImages().execute(query_1.getPic(), query_2.getPic(), query.getPic(), query_3.getPic());
                }
                if (cg == 3) {
                    correct_answer = 4;
                    new DownloadImages().execute(query_1.getPic(), query_2.getPic(), query_3.getPic(), query.getPic());
                }
                opt1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                opt4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                categoryDisplay.setText(question_full);
                timeDisplay = findViewById(R.id.timer);
                timeDisplay.setVisibility(View.VISIBLE);
                break;
            case ZQ.MODE_SLIDESHOW:
                queryDisplay.setText(question_full);
                // The star shows whether any favourite has the current item's URI.
                IsFavorite = false;
                for (int f = 0; f < this.favList.size(); f++) {
                    IsFavorite = this.favList.get(f).getUri().equals(query.getUri());
                    if (IsFavorite) break;
                }
                if (IsFavorite) {
                    lapsDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(android.R.drawable.btn_star_big_on), null);
                } else {
                    lapsDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(android.R.drawable.btn_star_big_off), null);
                }
                break;
        }
        if (IsSpeechActive) {
            // TTS
            Intent i = new Intent(this, TTSService.class);
            // The slideshow reads title, the "painting by" phrase and artist; quiz layouts read
            // the question.
            if (l_mode == ZQ.MODE_SLIDESHOW) {
                i.putExtra("com.renralio.earthquiz.tts_out", question_full + " " + getString(R.string.painting_by)
                        + " " + query.getAnswer());
            } else {
                i.putExtra("com.renralio.earthquiz.tts_out", question_full);
            }
            myTTS = startService(i);
        }
    }

    // инициализация опций панели
    private void initOptions() {
        // Clears the 50:50 removals so restored panels show all four options.
        IsOptionVisible = true;
        IsOpt1Visible = true;
        IsOpt2Visible = true;
        IsOpt3Visible = true;
        IsOpt4Visible = true;
    }

    private void displayJoker() {
        // Re-binds the skip button in the current layout and labels it with the skips left,
        // MAX_SKIP minus skips.
        bt_skip = findViewById(R.id.bt_skip);
        bt_skip.setText(getString(R.string.bt_skip) + "(" + String.valueOf(ZQ.MAX_SKIP - skips) + ")");
    }

    // проверка связи
    private boolean isOnline() {
        // True when an active network exists and is connected or connecting.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    private void initQueryList() {
        // Reads settings, favourites, round length and the list in one pass; onCreate relies on it
        // before initSound and displayQuery.
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        IsSpeechActive = preferences.getBoolean("PREF_SPACT", false);
        IsSoundActive = preferences.getBoolean("PREF_SOACT", true);
        IsHiresActive = preferences.getBoolean("PREF_HIRES", true);
        playmode = preferences.getString("PREF_PLAYMODE", "a");
        disptime = Integer.parseInt(preferences.getString("PREF_DISPTIME", "9"));

        // загружаем в память список избранных
        String favorites = preferences.getString("PREF_FAVORITES", null);
        // The stored string is favourite URIs joined by "/", as written by saveFavorites; a
        // missing key leaves the list empty.
        if (favorites != null) {
            String[] favs = favorites.split("/");
            for (String fav : favs) {
                favorite = new FavoriteData(fav);
                favList.add(favorite);
            }
        }

        // The slideshow forces its own mode; PREF_MODE "a", "b" and "c" map to random, MODE_MCP
        // and MODE_PC.
        if (l_mode != ZQ.MODE_SLIDESHOW) {
            String strmode = preferences.getString("PREF_MODE", "a");
            if (strmode.equals("a")) {
                mode = 0;
            }
            if (strmode.equals("b")) {
                mode = ZQ.MODE_MCP;
            }
            if (strmode.equals("c")) {
                mode = ZQ.MODE_PC;
            }
        } else {
            mode = ZQ.MODE_SLIDESHOW;
        }
        // количество вопросов
        String strlaps = preferences.getString("PREF_ROUNDS", "b");
        // PREF_ROUNDS "a" to "e" give 5, 10, 15, 20 or 25 questions; another value keeps the
        // field's initial 10.
        if (strlaps.equals("a")) {
            lap_total = 5;
        }
        if (strlaps.equals("b")) {
            lap_total = 10;
        }
        if (strlaps.equals("c")) {
            lap_total = 15;
        }
        if (strlaps.equals("d")) {
            lap_total = 20;
        }
        if (strlaps.equals("e")) {
            lap_total = 25;
        }
        // Credit mode starts with lap_total times COUNTDOWN_FACTOR credits, computed before
        // lap_total may be clamped to the list size below.
        if (playmode.equals("b")) {
            points = lap_total * ZQ.COUNTDOWN_FACTOR;
        }
        // если интернет не доступен
        if (!isOnline() && (l_mode != ZQ.MODE_MC) && (l_mode != ZQ.MODE_SLIDESHOW)) {
            // Without a network a quiz starts in text-only MODE_MC.
            l_mode = ZQ.MODE_MC;
        }
        category = preferences.getString("PREF_CATEGORY", "a");

        // A German device locale loads the German list; any other loads the English one.
        if (Locale.getDefault().getLanguage().equals("de")) {
            loadQueryData(R.raw.paintings_de);
        } else {
            loadQueryData(R.raw.paintings_en);
        }
        // Lap count never exceeds the list, and the slideshow always spans the whole list.
        if (queryList.size() < lap_total || l_mode == ZQ.MODE_SLIDESHOW) {
            lap_total = queryList.size();
        }
        // Sorted by QueryData's natural ordering, which fixes which items the laps walk through.
        Collections.sort(queryList);
    }

    // записываем избранные вопросы
    private void saveFavorites() {
        // Joins favourite URIs with "/". An empty list leaves the string null, and putString with
        // null removes the key, so the next load finds no favourites. commit writes synchronously
        // before onDestroy continues.
        String favoritesList = null;
        for (int f = 0; f < this.favList.size(); f++) {
            if (f == 0) {
                favoritesList = this.favList.get(f).getUri();
            } else {
                favoritesList += ("/" + this.favList.get(f).getUri());
            }
        }
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PREF_FAVORITES", favoritesList);
        editor.commit();
    }

    private void loadQueryData(int resId) {
        // Each line must hold six tab-separated fields: uri, question, wiki, answer, picture path
        // and rank. split drops trailing empty fields, so a line with an empty last column, or
        // fewer than six fields, throws an ArrayIndexOutOfBoundsException that the IOException
        // handler does not catch.
        InputStream is = getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\t");
                addQuery(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addQuery(String uri, String question, String wiki, String answer, String pic, String rank) {
        // Each item gets a random sort value from 0 to 2999. The constructor takes answer before
        // wiki, the reverse of this method's parameter order. The field query is reused here as a
        // temporary and is replaced by displayQuery later.
        Random generator = new Random();
        int i = generator.nextInt(3000);
        query = new QueryData(i, uri, question, answer, wiki, pic, rank);
        queryList.add(query);
    }

    // контроль нажатий на картинку (пока что работаем только с ImageView)
    // image - это Drawable ImageView (изходное изображение)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Works on the touched ImageView under MATRIX scaling and always consumes the event after
        // applying the current matrix.
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        // обработка событий
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // режим драг
            case MotionEvent.ACTION_DOWN:
                // Finger down starts a drag: remember time and position, and copy the view's
                // current matrix so the gesture starts from what is on screen.
                startClickTime = Calendar.getInstance().getTimeInMillis();
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                touchmode = DRAG;
                break;
            // режим зум
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to zoom only when the fingers are more than 5 px apart,
                // avoiding a division by a near-zero spacing later.
                oldDist = spacing(event);
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    touchmode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // A tap toggles the panel, then refits the picture centred once the new layout is
                // measured, using a pre-draw listener that removes itself after one pass.
                if (clickDuration < MAX_CLICK_DURATION) {
                    // короткое нажатие - скрываем или показываем панель
                    controlResizePic(view);
                    final ViewTreeObserver vto = myIv.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // дождались загрузки и отображения
                            if (image != null) {
                                RectF drawableRect = new RectF(0, 0, image.getIntrinsicWidth(),
                                        image.getIntrinsicHeight());
                                RectF viewRect = new RectF(0, 0, myIv.getWidth(), myIv.getHeight());
                                matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                                myIv.setImageMatrix(matrix);
                            }
                            vto.removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                    return true;
                }
                // выравниваем изображение на центральней расположение
                if (image != null && ((touchmode == DRAG) && (((event.getX() - start.x) > -5f) && ((event.getX() - start.x) < 5f))
                        && (((event.getY() - start.y) > -5f) && ((event.getY() - start.y) < 5f)))) {
                    // A drag that ended within 5 px of its start on both axes also re-centres and
                    // fits the picture.
                    RectF drawableRect = new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    RectF viewRect = new RectF(0, 0, view.getWidth(), view.getHeight());
                    matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does not
                // resume dragging.
                touchmode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag moves the saved matrix by the finger offset; zoom scales it by the spacing
                // ratio about the midpoint, so fingers going from 100 px to 150 px apart give a
                // scale of 1.5.
                if (touchmode == DRAG) { // перемещение
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (touchmode == ZOOM) { // зум
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }
        imageView.setImageMatrix(matrix);
        return true;
    }

    // вычисление расстояния между двумя точками
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers: (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // вычисляем точку середины
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers' coordinates.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // вне режима просмотра коллекции - только портретная ориентация
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When called, this pins quiz screens to portrait; the slideshow may rotate.
        super.onConfigurationChanged(newConfig);
        if (l_mode != ZQ.MODE_SLIDESHOW) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // чтение описания картины с dbpedia
    private class QueryExecute extends AsyncTask<String, Void, String> {

        /**
         * Fetches the DBpedia abstract of a resource through a SPARQL query, first in the device
         * language and then in English; the background step returns the first literal found, and
         * onPostExecute stores it in original_text.
         */
        @Override
        protected String doInBackground(String... uri) {
            int node = 0;
            String result = null;

            for (int i = 1; i <= 2; i++) {

                // The second pass repeats the query in English, so an English device asks the same
                // thing twice when the first pass finds nothing.
                String lang;
                if (i == 1)
                    lang = Locale.getDefault().getLanguage();
                else
                    lang = "en";

                // Asks for the ontology abstract of the resource named by the URI, filtered to the
                // chosen language.
                String queryWiki = "SELECT ?abstract WHERE { <http://dbpedia.org/resource/" + uri[0] +
                        "> <http://dbpedia.org/ontology/abstract> ?abstract. FILTER langMatches( lang(?abstract), '" +
                        lang + "') }";
                // Creating HTTP client
                httpClient = new DefaultHttpClient();
                // Creating HTTP Get
                try {
                    // The client is stored in the shared field so that onPause, setAnswer or
                    // displayQuery can shut it down mid-request; the resulting exception is logged
                    // and the next language is tried.
                    HttpGet httpget = new HttpGet();
                    String url = "http://dbpedia.org/sparql?query=" + URLEncoder.encode(queryWiki, "UTF-8");
                    httpget.setURI(new URI(url));
                    // Making HTTP Request
                    HttpResponse httpResponse = httpClient.execute(httpget);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Each "result" element is checked for a "literal" value; a null document or
                    // an empty result list falls through to the next language.
                    if (httpEntity != null) {
                        String xml = convertStreamToString(httpEntity.getContent());
                        Document doc = XMLFunction.XMLfromString(xml);
                        if (doc != null) {
                            String temp;
                            NodeList nodes = doc.getDocumentElement().getElementsByTagName("result");
                            for (node = 0; node < nodes.getLength(); node++) {
                                Element e = (Element) nodes.item(node);
                                temp = XMLFunction.getValue(e, "literal");
                                if (temp != null) {
                                    // The abstract is returned only if the item on screen still
                                    // has the URI that was requested, so a stale fetch for a
                                    // replaced item ends with null.
                                    if (query.getUri().equals(uri[0])) {
                                        result = temp;
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("log_tag", "Error in http connection " + e.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves original_text as it was. The slideshow shows the abstract at
            // once; quiz screens keep it until setAnswer reveals it.
            if (result != null) {
                original_text = result;
                if (l_mode == ZQ.MODE_SLIDESHOW) {
                    queryDisplay.setMovementMethod(new ScrollingMovementMethod());
                    queryDisplay.setText(original_text);
                }
            }
        }

        // чтение ответа
        public String convertStreamToString(InputStream is) {
            // Reads the response line by line, ending each with a newline, and closes the stream
            // even when reading fails, returning whatever was read.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }
}
