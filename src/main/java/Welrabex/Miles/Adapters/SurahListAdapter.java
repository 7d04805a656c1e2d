/*
 * Feeds a list with a fixed catalogue held in three parallel arrays: an English name, a second
 * name drawn in an asset font, and a verse count. The constructor fills the arrays, loads the font
 * and reads the download folder once. getView binds one index per row and looks in that folder for
 * a matching .mp3 to label the row. The getters hand the same arrays to callers so they can map a
 * position back to its names.
 */
package Welrabex.Miles.Adapters;

import Welrabex.Miles.FileManager.FileManager;
import Welrabex.Miles.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/*
   The list of all the surahs names and other info are here
 */

public class SurahListAdapter extends BaseAdapter {

    private Context context;

    private String[] surahNamesEng;
    private String[] surahNamesArb;
    private String[] surahTotalVersus;

    private Typeface arabicFont;

    private File downloadDirectory;

    public SurahListAdapter(Context context){
        this.context = context;
        // All three arrays hold 52 entries and must stay the same length, because getCount reads
        // one array while getView indexes all three by the same position. Some names repeat
        // (positions 24 and 30, 26 and 28). Repeated names build the same file name, so those rows
        // always show the same download status.
        surahNamesEng = new String[]{
                "Pay", "After Party", "Uptown Girl", "Ugly Parade", "Tumbo", "Sku Sku",
                "Neighbour", "Mistakes", "In Love", "Family Issues", "Enjoy", "Designer", "Dana",
                "Catalia", "Armageddon", "Addicted", "One Leg Up", "Puttin", "Sudden", "Don't Jealous Me",
                "Skeletun", "Agege", "Uptempo", "Woman", "Choko", "On You", "You Can Get It", "Baby Girl",
                "You Can Get It", "The Benz", "Choko", "Freak Me", "Jogodo", "Jogodo 2", "Only One",
                "Mama", "GO", "Go 2", "Samantha", "Rara", "Be", "Yawa", "Short Skirt", "Diana", "Pana",
                "Duro", "Where", "Wash", "Anything", "Hear Ya", "Shoki ", "Alleluya"
        };
        surahNamesArb = new String[]{
                "","","","","","","","","","","","","",
                "","","","","","","","","","","","","",
                "","","","","","","","","","","","","",
                "","","","","","","","","","","","",""
        };
        surahTotalVersus = new String[]{
                "264","300","277","305","308","298","233","260","217","270","209","210","303",
                "279","255","221","216","306","206","203","239","261","257","250","276","272",
                "265","280","200","218","230","236","258","295","251","275","285","240","268",
                "284","245","225","246","231","248","254","242","291","235","249","256","271"
        };

        arabicFont = Typeface.createFromAsset(context.getAssets(), "aayat_quraan_1.ttf");
        downloadDirectory = FileManager.getDownloadFolder();
    }

    @Override
    public int getCount() {
        return surahNamesArb.length;
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not row data; callers look up names through the
        // getters by that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list has none to reuse. Every field
        // is rebound below, so no stale text survives.
        if(convertView == null){

            convertView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.surah_list_item, parent, false);
        }

        TextView surahNameEngView = convertView.findViewById(R.id.surah_name_eng);
        TextView surahNameArbView = convertView.findViewById(R.id.surah_name_arb);
        TextView surahVersusView = convertView.findViewById(R.id.surah_versus);
        TextView surahDownloadStatusView = convertView.findViewById(R.id.surah_download_status);

        surahNameArbView.setTypeface(arabicFont);

        surahNameEngView.setText(surahNamesEng[position]);
        surahNameArbView.setText(surahNamesArb[position]);
        // For example, position 0 shows "Verses: 264".
        surahVersusView.setText("Verses: " + surahTotalVersus[position]);

        // The expected file is the English name, then the second name in parentheses, then ".mp3".
        // The disk check runs on every bind, so a row reflects downloads that finished since it
        // was last drawn.
        if(new File(downloadDirectory,
                surahNamesEng[position]
                        + "("+ surahNamesArb[position]+")"+".mp3").exists()){

            surahDownloadStatusView.setText("Downloaded");
        } else {
            surahDownloadStatusView.setText("Online");
        }

        return convertView;
    }

    /**
     * These return the adapter's own arrays, not copies, so writing into them changes what later
     * rows display.
     */
    public String[] getSurahNameEng(){
        return surahNamesEng;
    }

    public String[] getSurahNamesArb() {
        return surahNamesArb;
    }

    public String[] getSurahTotalVersus() {
        return surahTotalVersus;
    }
}
