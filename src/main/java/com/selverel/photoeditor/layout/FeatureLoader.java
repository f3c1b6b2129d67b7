/*
 * Builds the horizontal option strips for eye colors, filters, frames, looks and makeup presets
 * from images and property lists in the app assets. Each public loader lists the image files in
 * one asset folder and parses that folder's plist. A private raw-data helper turns the parsed
 * entries into data objects. The loader then adds one clickable image button per entry whose image
 * file is in the listing. Every button gets the caller's listener and its plist position as its
 * index, and the data behind it is appended to a public list on this object. A null plist parse
 * ends the loader with a RuntimeException, while an entry without a matching image is skipped.
 */
package com.selverel.photoeditor.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selverel.libs.data.PListParser;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.DrawableUtility;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.widget.ClickableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

// Controls loading the page element for the user to navigate through the app
public class FeatureLoader extends View {

    /**
     * Log tag used only by the count-mismatch warnings in loadFilters, loadLooks and loadMakeups.
     */
    static String TAG = "NavigationLoader";

    /**
     * One look preset read from looks.plist: name and filename come from the name and thumb keys,
     * and every other key of the entry goes into algos with its value parsed as a double.
     */
    public class LooksData {
        // Since our asset is just PNG image files
        // we can simply load by filename
        public String filename;
        public String name;

        // maps algorithm to its multiplier value
        public Map<String, Double> algos = new HashMap<String, Double>();
    }

    /**
     * One filter entry from Filters.plist; filename holds the bare thumb name that loadFilters
     * joins to the thumbs folder, and index stays 0 when the entry has no index key.
     */
    public class FilterData {
        String filename;
        String name;
        public int index;
    }

    /**
     * One frame entry from Frames.plist; filename already carries the folder prefix, while thumb
     * is the bare thumbnail name matched against the folder listing. When the rect text does not
     * split into four parts, topLeft stays null and width and height stay 0.
     */
    public class FrameData {
        String thumb;
        public Vector2D topLeft;
        public int width;
        public int height;
        public String filename;
    }

    /**
     * One makeup preset with a record per component; loadMakeupsRawData fills each record from a
     * color key and the fixed run of pairs after it, and components absent from the plist keep
     * Java defaults (0, 0f, false).
     */
    public class MakeupData {
        // composition of a look
        public class ShadowData {
            public int color;
            public float intensity;
            public float gloss;
            public float glitter;
        }

        public class LinerData {
            public int color;
            public float intensity;
            public float gloss;
            public float glitter;
            public int type;
        }

        public class LipData {
            public int color;
            public float intensity;
            public float gloss;
            public float glitter;
            public boolean isGloss;
        }

        public class BlushData {
            public int color;
            public float intensity;
            public float gloss;
            public float glitter;
            public int type;
        }

        /**
         * Unlike the other components, mascara reads only two values after its color: intensity,
         * then drawBottom.
         */
        public class MascaraData {
            public int color;
            public float intensity;
            public boolean drawBottom;
        }

        /**
         * Field initializers run before this body, so shadows already holds its three-slot array
         * here; filling every slot means a shadow key in the plist never lands on a null record.
         */
        public MakeupData() {
            shadows[0] = new ShadowData();
            shadows[1] = new ShadowData();
            shadows[2] = new ShadowData();
        }

        public BlushData blush = new BlushData();

        public LinerData liner = new LinerData();
        public LipData lip = new LipData();
        public MascaraData mascara = new MascaraData();
        // three shadow slots
        public ShadowData shadows[] = new ShadowData[3];

        /**
         * Bare image name from the thumb key, matched against the jpeg listing of the MakeupLooks
         * folder.
         */
        public String filename;
        public String name;
    }

    /**
     * These lists are only ever appended to. Calling a loader again adds its items a
     * second time.
     */
    public ArrayList<String> mEyeColors = new ArrayList<String>();
    /**
     * Apart from mEyeColors, which stores asset paths, each list stores the data object of every
     * button its loader adds, in the same order as the views in the returned layout.
     */
    public ArrayList<LooksData> mLooks = new ArrayList<LooksData>();
    public ArrayList<MakeupData> mMakeups = new ArrayList<MakeupData>();
    public ArrayList<FrameData> mFrames = new ArrayList<FrameData>();
    public ArrayList<FilterData> mFilters = new ArrayList<FilterData>();

    /**
     * The View base supplies getContext(), which every loader uses to create the buttons and to
     * reach the asset manager for plist parsing.
     */
    public FeatureLoader(Context context) {
        super(context);
    }

    /**
     * @param ccb click listener for the items
     * @return linearlayout that contains all the tabs
     */
    public LinearLayout loadEyeColors(ClickableImageView.OnClickListener ccb) {
        // container of the tabs
        LinearLayout loader = new LinearLayout(getContext());
        // Width wraps the buttons and height is the fixed option row height; LinearLayout defaults
        // to horizontal orientation, so the buttons sit side by side.
        loader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutSizes.optnHeight));

        String path = "asset://EyeColors";
        // load contents
        String extensions[] = new String[1];
        extensions[0] = "png";
        // Only png names returned here can match a plist entry; the plist, not this listing,
        // decides the button order.
        String resources[] = GeneralUtility.loadFilenamesFromAssetFolder(path,
                extensions);

        // load contents to ordered map
        Node rawData = PListParser.parse("asset://EyeColors/EyeColors.plist",
                getContext().getAssets());
        // A null parse result ends the loader with an unchecked exception instead of returning an
        // empty strip.
        if (rawData == null)
            throw new RuntimeException(
                    "Failed to load asset://EyeColors/EyeColors.plist");

        String[] eyeColors = loadEyeColorsRawData(rawData);

        int numColors = eyeColors.length;
        String name;
        for (int i = 0; i < numColors; ++i) {
            name = eyeColors[i];
            // A negative result means the name is not among the listed files; such an entry gets
            // no button and adds nothing to mEyeColors.
            int loc = GeneralUtility.stringArrayContains(resources, name);
            if (loc < 0)
                continue;
            String imgPath = path + "/" + name;

            ClickableImageView iv = new ClickableImageView(getContext());

            // Eye color buttons are three quarters of the normal option width, truncated toward
            // zero by the int cast, at the normal option height.
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                    (int) (LayoutSizes.optnButtonWidth * 0.75),
                    LayoutSizes.optnButtonHeight);

            iv.setLayoutParams(vlp);

            // adjust contents
            ReloadableBitmapDrawable bot = new ReloadableBitmapDrawable(
                    imgPath);

            // The image is the bottom layer and this ButtonDrawable, tinted with the faint
            // highlight color, is layered over it.
            ButtonDrawable top = new ButtonDrawable();
            top.toColor = Constants.HIGHLIGHT_COLOR_FAINT;
            iv.setImageDrawable(ButtonDrawable.layer(bot, top));

            // Top and bottom get the large padding while left and right each get half the small
            // one, so two neighbouring eye buttons are separated by optnPadS/2 + optnPadS/2, one
            // small padding (one pixel less when optnPadS is odd, since the division truncates).
            ViewUtility.setPaddingsTopBottom(iv, LayoutSizes.optnPadL);
            ViewUtility.setPaddingsLeftRight(iv, LayoutSizes.optnPadS / 2);

            // add to linear layout
            iv.setIndex(i);
            // The index set just above is the plist position i, counting skipped entries, not the
            // number of buttons added so far.
            iv.setOnClickListener(ccb);
            loader.addView(iv);

            mEyeColors.add(imgPath);
        }

        return loader;
    }

    /**
     * Expects the plist to simplify to a flat list; each item's toString becomes one name, and an
     * empty list yields an empty array and so an empty strip.
     */
    private String[] loadEyeColorsRawData(Node rawData) {
        ArrayList<Object> items = PListParser.simplifyRecursive(rawData);
        int numColors = items.size();

        String[] eyeColors = new String[numColors];

        for (int i = 0; i < numColors; i++) {
            eyeColors[i] = items.get(i).toString();
        }
        return eyeColors;
    }

    /**
     * Builds the filter strip from Filters.plist and the jpg thumbnails in Filters/thumbs,
     * appending the FilterData of each added button to mFilters.
     */
    public LinearLayout loadFilters(ClickableImageView.OnClickListener ccb) {
        // container of the tabs
        LinearLayout loader = new LinearLayout(getContext());
        loader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutSizes.optnHeight));

        // Only the thumbnail folder is scanned, so a filter gets a button only when its thumb key
        // names a jpg listed there.
        String path = "asset://Filters/thumbs";
        // load contents
        String extensions[] = new String[1];
        extensions[0] = "jpg";
        String resources[] = GeneralUtility.loadFilenamesFromAssetFolder(path,
                extensions);

        // load contents to ordered map
        Node rawData = PListParser.parse("asset://Filters/Filters.plist",
                getContext().getAssets());
        if (rawData == null)
            throw new RuntimeException(
                    "Failed to load asset://Filters/Filters.plist");

        // The count comparison below only logs a warning; loading goes on and per-entry matching
        // alone decides which filters appear.
        FilterData[] filters = loadFiltersRawData(rawData);

        // sanity check
        if (filters.length != resources.length)
            android.util.Log.w(TAG,
                    "Number of filters specified in plist doesn't match number of thumbs");

        int numFilters = filters.length;
        FilterData ft;
        for (int i = 0; i < numFilters; ++i) {
            ft = filters[i];
            int loc = GeneralUtility.stringArrayContains(resources,
                    ft.filename);
            if (loc < 0)
                continue;
            String imgPath = path + "/" + ft.filename;
            // view filter
            ClickableImageView iv = new ClickableImageView(getContext());
            // Filter buttons take the full option width and height, with the same small padding on
            // all four sides.
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight);
            iv.setLayoutParams(vlp);
            // padding
            ViewUtility.setPaddings(iv, LayoutSizes.optnPadS);
            // set draw able
            iv.setImageDrawable(DrawableUtility.getOptionThumbs(imgPath,
                    ft.name));
            // callback
            iv.setIndex(i);
            // As in the other loaders, ccb receives the plist position i, so with skipped entries
            // it can differ from the button's position in mFilters.
            iv.setOnClickListener(ccb);
            // add to layout
            loader.addView(iv);

            // add to filter list
            mFilters.add(ft);
        }

        return loader;
    }

    /**
     * Turns each plist entry, a flat list alternating key and value, into a FilterData. The j += 2
     * walk reads the key at j and the value at j + 1, so an entry with an odd element count throws
     * IndexOutOfBoundsException. Keys match case-insensitively and unknown keys are ignored, while
     * a non-numeric index throws NumberFormatException.
     */
    private FilterData[] loadFiltersRawData(Node rawData) {

        ArrayList<Object> items = PListParser.simplifyRecursive(rawData);
        int numFilters = items.size();

        FilterData fts[] = new FilterData[numFilters];

        for (int i = 0; i < numFilters; i++) {
            // The cast assumes every top-level item simplified to a list; any other item type
            // throws ClassCastException here.
            ArrayList<Object> entry = (ArrayList<Object>) items
                    .get(i);
            fts[i] = new FilterData();

            int entrySize = entry.size();
            String key, value;
            for (int j = 0; j < entrySize; j += 2) {
                key = entry.get(j).toString();
                value = entry.get(j + 1).toString();
                // name
                if (key.equalsIgnoreCase("name"))
                    fts[i].name = value;
                else if (key.equalsIgnoreCase("thumb"))
                    fts[i].filename = value;
                else if (key.equalsIgnoreCase("index"))
                    fts[i].index = Integer.parseInt(value);

            }
        }

        return fts;
    }

    /**
     * Builds the frame strip: buttons show the _thumb.png images, while mFrames receives the
     * FrameData whose filename points at the full frame image.
     */
    public LinearLayout loadFrames(ClickableImageView.OnClickListener ccb) {
        // container of the tabs
        LinearLayout loader = new LinearLayout(getContext());
        loader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutSizes.optnHeight));

        String path = "asset://Frames";
        // load contents
        String extensions[] = new String[1];
        extensions[0] = "png";
        String resources[] = GeneralUtility.loadFilenamesFromAssetFolder(path,
                extensions);

        // load contents to ordered map
        Node rawData = PListParser.parse("asset://Frames/Frames.plist",
                getContext().getAssets());
        if (rawData == null)
            throw new RuntimeException(
                    "Failed to load asset://Frames/Frames.plist");

        // The folder path is passed down so each FrameData.filename is stored as a complete asset
        // path.
        FrameData[] frames = loadFramesRawData(rawData, path);

        int numFrames = frames.length;
        for (int i = 0; i < numFrames; ++i) {
            // Matching uses the derived thumbnail name, so a frame appears only when its
            // _thumb.png file is in the listing; the full-size image itself is not checked.
            int loc = GeneralUtility.stringArrayContains(resources,
                    frames[i].thumb);
            if (loc < 0)
                continue;
            String imgPath = path + "/" + frames[i].thumb;

            ClickableImageView iv = new ClickableImageView(getContext());

            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight);

            iv.setLayoutParams(vlp);

            // adjust contents
            ReloadableBitmapDrawable bot = new ReloadableBitmapDrawable(
                    imgPath);

            ButtonDrawable top = new ButtonDrawable();
            // Frames get square corners on the highlight layer, while the eye color buttons leave
            // the radius unset.
            top.setBorderRadius(0);
            top.toColor = Constants.HIGHLIGHT_COLOR_FAINT;
            iv.setImageDrawable(ButtonDrawable.layer(bot, top));

            // padding
            ViewUtility.setPaddings(iv, LayoutSizes.optnPadS);

            // add to linear layout
            iv.setIndex(i);
            iv.setOnClickListener(ccb);
            loader.addView(iv);

            // A frame whose rect failed the four-part check is still added here, with a null
            // topLeft, if its thumbnail exists.
            mFrames.add(frames[i]);
        }

        return loader;
    }

    /**
     * Reads each entry by position, not by key: element 0 is the frame file name and element 1 its
     * rect text. A FrameData is created for every entry, including those whose rect is skipped.
     */
    private FrameData[] loadFramesRawData(Node rawData, String path) {
        ArrayList<Object> items = PListParser.simplifyRecursive(rawData);
        int numframes = items.size();

        FrameData frames[] = new FrameData[numframes];

        String filename;

        for (int i = 0; i < numframes; i++) {
            ArrayList<Object> entry = (ArrayList<Object>) items
                    .get(i);
            frames[i] = new FrameData();

            // For "gold.png" the thumbnail becomes "gold_thumb.png"; a name without a dot makes
            // lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
            filename = entry.get(0).toString();
            String thumbnailFilename;
            // modify the filename put to thumb images
            thumbnailFilename = filename.substring(0, filename.lastIndexOf("."))
                    + "_thumb.png";

            frames[i].filename = path + "/" + filename;
            frames[i].thumb = thumbnailFilename;

            String rectText = entry.get(1).toString();
            // Example: "{{10,20},{300,400}}" splits into "{{10", "20}", "{300" and "400}}";
            // stripping the braces below leaves 10, 20, 300 and 400 as x, y, width and height.
            String[] vals = rectText.split(",");

            // sanity check
            if (vals == null || vals.length != 4)
                continue;

            // manually extract
            for (int j = 0; j < vals.length; ++j) {
                // Braces are removed but spaces are not, and Integer.parseInt rejects whitespace,
                // so rect text such as "{{10, 20},{300, 400}}" throws NumberFormatException.
                vals[j] = vals[j].replace("{", "");
                vals[j] = vals[j].replace("}", "");
            }

            // point
            int x = Integer.parseInt(vals[0]);
            int y = Integer.parseInt(vals[1]);
            int width = Integer.parseInt(vals[2]);
            int height = Integer.parseInt(vals[3]);

            // topLeft holds the rect origin; width and height are stored separately, not as a far
            // corner.
            frames[i].topLeft = new Vector2D(x, y);
            frames[i].width = width;
            frames[i].height = height;
        }

        return frames;
    }

    /**
     * Builds the looks strip from looks.plist (lowercase file name) and the png icons in the Looks
     * folder, appending the LooksData of each added button to mLooks.
     */
    public LinearLayout loadLooks(ClickableImageView.OnClickListener ccb) {
        // container of the tabs
        LinearLayout loader = new LinearLayout(getContext());
        loader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutSizes.optnHeight));

        String path = "asset://Looks";
        // load contents
        String extensions[] = new String[1];
        extensions[0] = "png";
        String resources[] = GeneralUtility.loadFilenamesFromAssetFolder(path,
                extensions);

        // load contents to ordered map
        Node rawData = PListParser.parse("asset://Looks/looks.plist",
                getContext().getAssets());
        if (rawData == null)
            throw new RuntimeException(
                    "Failed to load asset://Looks/looks.plist");

        // A mismatch between entry and icon counts below only logs a warning.
        LooksData[] looks = loadLooksRawData(rawData);

        // sanity check
        if (looks.length != resources.length)
            android.util.Log.w(TAG,
                    "Number of looks specified in plist doesn't match number of thumbs");

        int numLooks = looks.length;
        LooksData lt;
        for (int i = 0; i < numLooks; ++i) {
            lt = looks[i];
            int loc = GeneralUtility.stringArrayContains(resources,
                    lt.filename);
            if (loc < 0)
                continue;
            String imgPath = path + "/" + lt.filename;
            // icon
            ClickableImageView iv = new ClickableImageView(getContext());

            // Look buttons are square, using the option button height for both sides, unlike the
            // wider filter and frame buttons.
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                    LayoutSizes.optnButtonHeight, LayoutSizes.optnButtonHeight);
            iv.setLayoutParams(vlp);

            // padding
            ViewUtility.setPaddings(iv, LayoutSizes.optnPadS);

            // drawable
            iv.setImageDrawable(DrawableUtility.getOptionThumbs(imgPath,
                    lt.name));

            // callback
            // add to linear layout
            iv.setIndex(i);
            iv.setOnClickListener(ccb);
            loader.addView(iv);

            // mLooks receives the same LooksData object held in the parsed array, algos map
            // included.
            mLooks.add(lt);
        }

        return loader;
    }

    /**
     * Same alternating key/value walk as loadFiltersRawData, but every key other than name and
     * thumb is kept as a multiplier. For example, pairs name=Warm, thumb=warm.png, contrast=1.2
     * give algos {contrast=1.2}. A non-numeric value throws NumberFormatException, and a repeated
     * key keeps its last value.
     */
    private LooksData[] loadLooksRawData(Node rawData) {
        // from Object to ArrayList

        ArrayList<Object> items = PListParser.simplifyRecursive(rawData);

        LooksData[] looks = new LooksData[items.size()];
        int numLooks = items.size();
        for (int i = 0; i < numLooks; i++) {
            ArrayList<Object> entry = (ArrayList<Object>) items
                    .get(i);
            looks[i] = new LooksData();

            int entrySize = entry.size();
            String key, value;
            Double multiplier;

            for (int j = 0; j < entrySize; j += 2) {
                key = entry.get(j).toString();
                value = entry.get(j + 1).toString();
                if (key.equalsIgnoreCase("name"))
                    looks[i].name = value;
                else if (key.equalsIgnoreCase("thumb"))
                    looks[i].filename = value;
                else {
                    multiplier = Double.parseDouble(value);
                    looks[i].algos.put(key, multiplier);
                }
            }
        }

        return looks;
    }

    /**
     * Builds the makeup strip from MakeupLooks.plist and the jpeg thumbnails in MakeupLooks,
     * appending the MakeupData of each added button to mMakeups.
     */
    public LinearLayout loadMakeups(ClickableImageView.OnClickListener ccb) {
        // container of the tabs
        LinearLayout loader = new LinearLayout(getContext());
        loader.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutSizes.optnHeight));

        String path = "asset://MakeupLooks";
        // load contents
        String extensions[] = new String[1];
        // Only files the listing returns for the "jpeg" extension can match a thumb key.
        extensions[0] = "jpeg";
        String resources[] = GeneralUtility.loadFilenamesFromAssetFolder(path,
                extensions);
        // load contents to ordered map
        Node rawData = PListParser.parse(
                "asset://MakeupLooks/MakeupLooks.plist", getContext()
                        .getAssets());
        if (rawData == null)
            throw new RuntimeException(
                    "Failed to load asset://MakeupLooks/MakeupLooks.plist");

        MakeupData[] makeup = loadMakeupsRawData(rawData);

        // sanity check
        if (makeup.length != resources.length)
            android.util.Log.w(
                    TAG,
                    "Number of makeups specficied in plist doesn't match number of thumbs");

        int numMakeups = makeup.length;
        MakeupData mk;
        for (int i = 0; i < numMakeups; ++i) {
            mk = makeup[i];
            int loc = GeneralUtility.stringArrayContains(resources,
                    mk.filename);
            if (loc < 0)
                continue;
            String imgPath = path + "/" + mk.filename;

            // icon
            ClickableImageView iv = new ClickableImageView(getContext());

            // Makeup buttons are square, like the look buttons, at the option button height.
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                    LayoutSizes.optnButtonHeight,
                    LayoutSizes.optnButtonHeight);
            iv.setLayoutParams(vlp);

            // padding
            ViewUtility.setPaddings(iv, LayoutSizes.optnPadS);

            // drawable
            iv.setImageDrawable(DrawableUtility
                    .getOptionThumbs(imgPath, mk.name));

            // callback
            // add to linear layout
            iv.setIndex(i);
            iv.setOnClickListener(ccb);
            loader.addView(iv);

            mMakeups.add(mk);
        }

        return loader;
    }

    /**
     * Reads each entry as alternating keys and values; name and thumb match case-insensitively.
     * Component keys match case-sensitively with contains, tested in the order blush, liner, lip,
     * mascara, shadow, so a key containing two of these words is taken by the first.
     */
    private MakeupData[] loadMakeupsRawData(Node rawData) {
        // from Object to ArrayList

        ArrayList<Object> items = PListParser.simplifyRecursive(rawData);

        MakeupData[] makeup = new MakeupData[items.size()];

        int numMakeups = items.size();
        for (int i = 0; i < numMakeups; i++) {
            ArrayList<Object> entry = (ArrayList<Object>) items
                    .get(i);
            makeup[i] = new MakeupData();

            int entrySize = entry.size();
            String key, value;
            // entries are key/value pairs; a component's properties follow its color key
            for (int j = 0; j < entrySize; j += 2) {
                key = entry.get(j).toString();
                value = entry.get(j + 1).toString();
                if (key.equalsIgnoreCase("name"))
                    makeup[i].name = value;
                else if (key.equalsIgnoreCase("thumb"))
                    makeup[i].filename = value;
                else if (key.contains("blush")) {
                    // set color
                    makeup[i].blush.color = Integer.parseInt(value);

                    // With the color key at j and its value at j + 1, the following values sit at
                    // j + 3, j + 5, j + 7 and j + 9 and are read as intensity, gloss, glitter and
                    // type. Their keys are never checked, so the plist must list these properties
                    // in exactly this order right after the color.
                    value = entry.get(j + 2 + 1).toString();
                    makeup[i].blush.intensity = Float.parseFloat(value);

                    value = entry.get(j + 4 + 1).toString();
                    makeup[i].blush.gloss = Float.parseFloat(value);

                    value = entry.get(j + 6 + 1).toString();
                    makeup[i].blush.glitter = Float.parseFloat(value);

                    value = entry.get(j + 8 + 1).toString();
                    // After j += 8 plus the loop's own j += 2, the next key read is at j + 10,
                    // just past the type value; an entry that ends early throws
                    // IndexOutOfBoundsException.
                    makeup[i].blush.type = Integer.parseInt(value);
                    // skip the consumed pairs
                    j += 8;
                } else if (key.contains("liner")) {
                    // set color
                    makeup[i].liner.color = Integer.parseInt(value);

                    // Liner uses the same five-value layout and skip as blush, with type as its
                    // last value.
                    value = entry.get(j + 2 + 1).toString();
                    makeup[i].liner.intensity = Float.parseFloat(value);

                    value = entry.get(j + 4 + 1).toString();
                    makeup[i].liner.gloss = Float.parseFloat(value);

                    value = entry.get(j + 6 + 1).toString();
                    makeup[i].liner.glitter = Float.parseFloat(value);

                    value = entry.get(j + 8 + 1).toString();
                    makeup[i].liner.type = Integer.parseInt(value);

                    // skip the consumed pairs
                    j += 8;
                } else if (key.contains("lip")) {
                    // set color
                    makeup[i].lip.color = Integer.parseInt(value);

                    value = entry.get(j + 2 + 1).toString();
                    makeup[i].lip.intensity = Float.parseFloat(value);

                    value = entry.get(j + 4 + 1).toString();
                    makeup[i].lip.gloss = Float.parseFloat(value);

                    value = entry.get(j + 6 + 1).toString();
                    makeup[i].lip.glitter = Float.parseFloat(value);

                    value = entry.get(j + 8 + 1).toString();
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, such as "1" or "yes", gives false.
                    makeup[i].lip.isGloss = Boolean.parseBoolean(value);
                    // skip the consumed pairs
                    j += 8;
                } else if (key.contains("mascara")) {
                    // set color
                    makeup[i].mascara.color = Integer.parseInt(value);

                    // Mascara has only intensity at j + 3 and drawBottom at j + 5, so j += 4 plus
                    // the loop step puts the next key at j + 6.
                    value = entry.get(j + 2 + 1).toString();
                    makeup[i].mascara.intensity = Float.parseFloat(value);

                    value = entry.get(j + 4 + 1).toString();
                    makeup[i].mascara.drawBottom = Boolean.parseBoolean(value);
                    // skip the consumed pairs
                    j += 4;
                } else if (key.contains("shadow")) {
                    // The slot number is the single character after the six letters of "shadow",
                    // so this assumes the key starts with "shadow". For "shadow2" the digit 2
                    // gives index 1. A digit outside 1 to 3 throws ArrayIndexOutOfBoundsException,
                    // and a non-digit throws NumberFormatException. A bare "shadow" key throws
                    // StringIndexOutOfBoundsException.
                    int shadowIndex = Integer.parseInt(key.substring(6, 7)) - 1;

                    // shadow refers to the record the MakeupData constructor placed in this slot,
                    // so the writes below land in the array.
                    MakeupData.ShadowData shadow = makeup[i].shadows[shadowIndex];
                    // set color
                    shadow.color = Integer.parseInt(value);

                    // Shadows carry three values after the color (intensity, gloss, glitter) and
                    // no type, so j += 6 plus the loop step puts the next key at j + 8.
                    value = entry.get(j + 2 + 1).toString();
                    shadow.intensity = Float.parseFloat(value);

                    value = entry.get(j + 4 + 1).toString();
                    shadow.gloss = Float.parseFloat(value);

                    value = entry.get(j + 6 + 1).toString();
                    shadow.glitter = Float.parseFloat(value);
                    // skip the consumed pairs
                    j += 6;
                }
            }
        }

        // Every entry yields a MakeupData, even one with no component keys; its records then keep
        // their default values.
        return makeup;
    }

}
