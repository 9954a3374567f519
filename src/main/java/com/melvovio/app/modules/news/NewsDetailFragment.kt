/*
 * Shows one news item's title, time, description and picture, and offers a share action for it.
 * onViewCreated chooses where the data comes from: a social-tab URL, an entry loaded through
 * EntryViewModel, or values passed in the arguments. bindDetails stores the shown title,
 * description and image URL in the views' tags, and shareNews later reads them back from those
 * tags, so a share only finds data after binding has run. Sharing with a picture downloads the
 * image and saves it as a JPEG on an IO thread, then hands the text and file to ShareHelper on the
 * main thread; that pending work is held in subscriptions and cleared when the view is destroyed.
 */
package com.melvovio.app.modules.news

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.dabpumps.d_events.R
import com.melvovio.app.BaseFragment
import com.melvovio.app.modules.pagecache.EntryViewModel
import com.melvovio.app.utils.Tracker.Analytics
import com.melvovio.app.utils.AppConfig2 as AppLog
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FeatureFlags
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.Navigator
import com.melvovio.app.utils.ShareHelper
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.Tracker
import com.melvovio.app.utils.UrlUtil
import com.melvovio.app.utils.ViewHelper
import com.melvovio.app.utils.localization.LocalizedText
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable

class NewsDetailFragment : BaseFragment() {
    /**
     * Set from the "id" argument and used for the detail analytics event and for the share event;
     * it stays null on the social-tab path, so shares from that path are not tracked.
     */
    private var newsId: String? = null
    /**
     * Holds the image-saving subscription; clear() cancels it but keeps the container usable when
     * the view is created again.
     */
    private val subscriptions = CompositeDisposable()
    public override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending image save so its callback cannot start a share after this view is
        // gone.
        subscriptions.clear()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        // a social tab page (Facebook, Instagram) shows its page's link
        if (arguments != null && arguments.containsKey("type")) {
            // Only types 2 and 4 send a tracking event; any other type still binds the URL without
            // one.
            when (arguments.getInt("type")) {
                2 -> Tracker.Analytics.track(
                    "facebook",
                    "news",
                    arguments.getString("typeid")
                )
                4 -> Tracker.Analytics.track(
                    "instagram",
                    "news",
                    arguments.getString("typeid")
                )
            }
            // Only desc is non-null, so only the description shows the URL, and no title or image
            // tag is set; a later share then goes out with an empty subject and no picture.
            bindDetails(view, null, null, arguments.getString("url"), null)
            return
        }
        // isNullOrEmpty is also true when there are no arguments at all, so a missing or empty
        // "id" leaves the screen.
        if (arguments?.getString("id")
                .isNullOrEmpty()
        ) {
            Navigator.goBack(this)
            return
        }
        newsId = arguments?.getString("id")
        // Missing arguments and a missing key both fall back to false, which uses the values
        // passed in the arguments.
        val showDataFromDB = arguments?.getBoolean("showDataFromDB", false) ?: false
        Analytics.track(this, Analytics.buildEvent("1", "detail", newsId))
        if (showDataFromDB) {
            val entryViewModel =
                ViewModelProviders.of(this).get(EntryViewModel::class.java)
            // The observer is tied to viewLifecycleOwner so updates stop with this view; it is
            // registered before loadEntry so the loaded entry is observed.
            entryViewModel.entry
                .observe(viewLifecycleOwner, ViewUpdateObserver(this, view))
            newsId?.let { entryViewModel.loadEntry(it) }
        } else {
            // A missing key gives null, which leaves that view as the layout has it rather than
            // hiding it.
            bindDetails(
                view,
                arguments?.getString("newsTitle"),
                arguments?.getString("time"),
                arguments?.getString("desc"),
                arguments?.getString("image")
            )
        }
    }

    /**
     * Each argument has three cases: null leaves its view untouched, empty hides it, and any other
     * value shows it. For example, time "" hides tvTime, while time null keeps whatever tvTime
     * already showed. The title, description and image URL are also written to view tags, which
     * shareNews reads as the content to share.
     */
    internal fun bindDetails(
        view: View,
        title: String?,
        time: String?,
        desc: String?,
        image: String?
    ) {
        if (title != null) {
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            if (StringUtils.isEmpty(title)) {
                tvTitle.visibility = View.GONE
            } else {
                // Typeface.create derives the new typeface from the current one, so the font
                // family stays and only the weight becomes bold.
                tvTitle.typeface =
                    Typeface.create(tvTitle.typeface, Typeface.BOLD)
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
                tvTitle.tag = title
            }
        }
        if (time != null) {
            val tvTime = view.findViewById<TextView>(R.id.tvTime)
            if (StringUtils.isEmpty(time)) {
                tvTime.visibility = View.GONE
            } else {
                tvTime.visibility = View.VISIBLE
                tvTime.text = time
            }
        }
        if (desc != null) {
            val tvDesc = view.findViewById<TextView>(R.id.tvDesc)
            if (StringUtils.isEmpty(desc)) {
                tvDesc.visibility = View.GONE
            } else {
                val descText = desc
                tvDesc.visibility = View.VISIBLE
                // ViewHelper.setText displays the text, while the tag keeps the original string
                // for sharing.
                ViewHelper.setText(tvDesc, desc)
                tvDesc.tag = descText
            }
        }
        if (image != null) {
            val ivPicture = view.findViewById<ImageView>(R.id.ivPicture)
            if (image.isEmpty()) {
                ivPicture.visibility = View.GONE
            } else {
                ivPicture.visibility = View.VISIBLE
                val width = resources.displayMetrics.widthPixels
                // The tag is set before loading starts, so a share reads the URL even if the
                // picture is still loading or fails to load.
                ivPicture.tag = image
                ImageLoader.loadImage(
                    ivPicture, image, 0, width, R.drawable.form_picture
                )
            }
        }

        // Runs on every call, whatever the arguments, so the social-tab path also gets the
        // configured color.
        val lineTop = view.findViewById<View>(R.id.viewBackground)
        lineTop.setBackgroundColor(
            LocalizedText.getColor("buttonBackgroundColor")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_news_detail, container, false)
    }

    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val eventInfo = Event.getInstance()
        // The share item is added only when the event's share flag matches "1"; otherwise this
        // fragment adds nothing to the menu.
        val hasNewsMenu = FeatureFlags.matches(
            "1",
            eventInfo.getShareFlag()
        )
        if (hasNewsMenu) {
            val shareItem = menu.add(
                0,
                NEWS_DETAIL_MENU_SHARE_ID,
                0,
                LocalizedText.getString("news_action_share")
            )
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            // The icon is tinted with the configured navigation color; activity!! requires the
            // fragment to be attached when the menu is built.
            val shareIcon = ViewHelper.tintedDrawable(
                activity!!,
                R.drawable.icon_share,
                LocalizedText.getColor("navigationColor")
            )
            shareItem.icon = shareIcon
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Storage permissions are granted at run time only from API 23 (M); on older versions
            // they are granted at install, so the share starts at once.
            NEWS_DETAIL_MENU_SHARE_ID -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val fragmentActivity = activity!!
                // Both write and read access must already be granted to share right away;
                // otherwise they are requested, and the share waits for
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        fragmentActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        fragmentActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    shareNews()
                } else {
                    ActivityCompat.requestPermissions(
                        fragmentActivity,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        STORAGE_PERMISSION_REQUEST_CODE
                    )
                    return super.onOptionsItemSelected(item)
                }
            } else {
                shareNews()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is checked, which belongs to the write permission because it
            // was requested first.
            STORAGE_PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareNews()
            }
        }
    }

    private fun shareNews() {
        // Does nothing when the view is gone. An image view with no tag, because no picture was
        // bound or its URL was empty, leads to a text-only share.
        view?.let {
            val ivImage = it.findViewById<ImageView>(R.id.ivPicture)
            val tvTitle = it.findViewById<TextView>(R.id.tvTitle)
            val tvDesc = it.findViewById<TextView>(R.id.tvDesc)
            val title =
                tvTitle.tag as String?
            val descText =
                tvDesc.tag as String?
            val imagePath =
                ivImage.tag as String?
            if (imagePath == null) {
                shareText(title, descText, null, null)
            } else {
                shareImageAsync(title, descText, imagePath)
            }
        }
    }

    private fun shareImageAsync(
        title: String?,
        desc: String?,
        imagePath: String
    ) {
        // fromCallable runs getImagePath only when subscribed. subscribeOn(io) moves the download
        // and file write to an IO thread, and observeOn(mainThread) delivers the result on the
        // main thread. getImagePath returns "" instead of null, which fromCallable would reject,
        // so a failure reaches onNext as "".
        Observable.fromCallable(
            Callable {
                getImagePath(
                    imagePath
                )
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                public override fun onSubscribe(d: Disposable) {
                    // Registering the disposable lets onDestroyView cancel a share that is still
                    // waiting for the image.
                    subscriptions.add(d)
                }

                public override fun onError(e: Throwable) {
                    // An error still leads to a share, just without the picture.
                    shareText(title, desc, null, null)
                }

                public override fun onComplete() {}
                public override fun onNext(imageFullPath: String) {
                    // "" means the image could not be loaded or saved, so the share is text only.
                    // Otherwise the URL is passed as imagePath and the saved file path as the
                    // attachment.
                    if (!StringUtils.isEmpty(imageFullPath)) {
                        shareText(title, desc, imagePath, imageFullPath)
                    } else {
                        shareText(title, desc, null, null)
                    }
                }
            })
    }

    // Saves the image behind the given URL as a JPEG in the app's files folder; returns its path or "" on failure.
    private fun getImagePath(imagePath: String): String {
        // An IOException while writing is logged and leaves the result as ""; any other exception,
        // including one from loading the bitmap, reaches the outer catch and also gives "".
        return try {
            val bmp = ImageLoader.loadBitmap(imagePath)
            if (bmp == null) {
                return ""
            }
            val parent = File(context?.filesDir.toString() + "/images")
            // mkdirs returns false when the folder already exists, so exists() is checked instead
            // of its result.
            parent.mkdirs()
            if (parent.exists()) {
                var fileOutputStream = ""
                var out: FileOutputStream? = null
                try {
                    // The millisecond timestamp gives each share a new file name; earlier files
                    // are not deleted here.
                    val file = File(parent, "ShareImage_" + System.currentTimeMillis() + ".jpeg")
                    file.createNewFile()
                    out = FileOutputStream(file)
                    // Quality 100 is the highest JPEG setting; the path is recorded only after
                    // compress returns, so a failure before this point leaves the result "".
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    fileOutputStream = file.absolutePath
                } catch (e: IOException) {
                    AppLog.Dev.log(
                        "News",
                        "Failed to write the file : " + e.message
                    )
                } finally {
                    try {
                        // The stream is closed in finally whether writing worked or not; a failing
                        // close is ignored and does not change the returned path.
                        out?.close()
                    } catch (e: IOException) {
                    }
                }
                fileOutputStream
            } else {
                ""
            }
        } catch (e: Exception) {
            AppLog.Dev.log(
                "News",
                "Failed to get news file path : " + e.message
            )
            ""
        }
    }

    /**
     * The text is the web app URL, and the subject is the title with the description on a new
     * line, e.g. title "Opening" and desc "Doors at 9" give "Opening \nDoors at 9". With a null
     * title, text and subject both stay "", even when a description exists. An empty
     * attachmentName means a plain share; otherwise the saved file is attached.
     */
    private fun shareText(
        title: String?,
        desc: String?,
        imagePath: String?,
        attachmentName: String?
    ) {
        var text: String? = ""
        var subject: String? = ""
        if (title != null) {
            val fragmentActivity: Activity? = activity
            text = UrlUtil.webappUrl(fragmentActivity)
            subject = if (desc == null) {
                title
            } else {
                "$title \n$desc"
            }
        }
        // Both branches pass imagePath, which here is the image URL or null, not the saved file.
        if (StringUtils.isEmpty(attachmentName)) {
            ShareHelper.share(
                activity,
                subject,
                imagePath,
                LocalizedText.getString("session_action_share"),
                text
            )
        } else {
            ShareHelper.shareWithAttachment(
                activity,
                subject,
                imagePath,
                LocalizedText.getString("session_action_share"),
                attachmentName,
                text,
                true
            )
        }
        // The share is tracked after it is handed to ShareHelper, and only when newsId is set.
        newsId?.let { Tracker.Analytics.trackAction("share", "newsitem", it) }
    }

    companion object {
        // Request code for the storage permissions needed to share the image
        private const val STORAGE_PERMISSION_REQUEST_CODE = 717
        /**
         * The id the share item is created with and matched against in onOptionsItemSelected.
         */
        private const val NEWS_DETAIL_MENU_SHARE_ID = 434
    }
}
