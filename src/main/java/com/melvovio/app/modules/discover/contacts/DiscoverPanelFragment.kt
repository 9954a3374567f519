/*
 * Shows a loading panel of three rotating ring images and drops contact avatars onto them one at a
 * time. onCreateView inflates the layout, and onViewCreated builds and starts three endless
 * rotations. onDestroyView cancels those rotations together with any avatar tasks still queued on
 * the handler. scheduleAvatarLoads posts up to four delayed tasks built from the contact list; the
 * AvatarLoadTask among them calls back into loadAvatar with slot 0. loadAvatar picks the ring for
 * the slot, builds a rounded image view and places it at a random point on a circle around the
 * container's centre.
 */
package com.melvovio.app.modules.discover.contacts

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.dabpumps.d_events.R
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.Dimens
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.views.RoundedImageView
import ui.resource.ids.ViewIds
import kotlin.math.cos
import kotlin.math.sin

class DiscoverPanelFragment : Fragment() {
    /**
     * The three ring rotations are lateinit, so createProgressAnimators must set them before
     * startAnimators or stopAnimators touches them.
     */
    private lateinit var progressBarAnimator1: ObjectAnimator
    private lateinit var progressBarAnimator2: ObjectAnimator
    private lateinit var progressBarAnimator3: ObjectAnimator

    /**
     * Only scheduleAvatarLoads sets this, and it is null until then, which is why stopAnimators
     * uses a safe call.
     */
    private var handler: Handler? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps the infinite rotations and queued avatar tasks from outliving the
        // view they draw into.
        stopAnimators()
        clearCache()
    }

    fun initViews(view: View) {
        createProgressAnimators(view)
        startAnimators()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)

        super.onViewCreated(view, savedInstanceState)
    }

    private fun createProgressAnimators(view: View) {
        // Rings 1 and 3 turn from 0 to 360 and ring 2 from 0 to -360, so the middle ring spins the
        // other way; all three share configureAnimator's settings.
        progressBarAnimator1 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar1),
            "rotation",
            0f,
            360f
        ).also { configureAnimator(it) }

        progressBarAnimator2 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar2),
            "rotation",
            0f,
            -360f
        ).also { configureAnimator(it) }

        progressBarAnimator3 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar3),
            "rotation",
            0f,
            360f
        ).also { configureAnimator(it) }
    }

    fun startAnimators() {
        progressBarAnimator1.start()
        progressBarAnimator2.start()
        progressBarAnimator3.start()
    }

    fun stopAnimators() {
        // Passing null removes every pending runnable and message on this handler, so avatar tasks
        // still waiting out their 500 ms steps never run.
        handler?.removeCallbacksAndMessages(null)
        progressBarAnimator1.cancel()
        progressBarAnimator2.cancel()
        progressBarAnimator3.cancel()
    }

    // Posts up to four avatar loads 500 ms apart; returns the total delay including a final 500 ms.
    fun scheduleAvatarLoads(contacts: List<DbRow>): Long {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a Looper thread such as the main thread.
        handler = Handler()
        var delay = 0L

        // With two contacts, tasks fire at 500 and 1000 ms and the method returns 1500. With an
        // empty list, nothing is posted and it returns 500.
        if (1 <= contacts.size) {
            delay += 500
            handler?.postDelayed(AvatarLoadTask(this, contacts), delay)
        }
        if (2 <= contacts.size) {
            delay += 500
            handler?.postDelayed(FirstContactImageTask(this, contacts), delay)
        }
        if (3 <= contacts.size) {
            delay += 500
            handler?.postDelayed(SecondContactImageTask(this, contacts), delay)
        }
        if (4 <= contacts.size) {
            delay += 500
            handler?.postDelayed(FourthContactImageTask(this, contacts), delay)
        }
        delay += 500
        return delay
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.loopd_fragment_discover_panel, container, false)
    }

    private fun configureAnimator(animator: ObjectAnimator) {
        // Each ring turns a full revolution every 2000 ms at constant speed and repeats until
        // cancelled.
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.duration = 2000
    }

    fun loadAvatar(contactIndex: Int, imageUrl: String) {
        // This is checked first because the resources call below needs the fragment attached; a
        // task that arrives after detach simply returns.
        if (!isAdded) return

        val avatarPlaceholder = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_no_profile_picture
        )
        // If either the context or the view is null, the load is dropped without error.
        val context = this.context ?: return
        val progressBar = this.view ?: return

        // Slot 0 goes to ring 1, slot 1 to ring 2, and any other index, including 3 or a negative
        // one, to ring 3; every branch uses a 35 dp square.
        when (contactIndex) {
            0 -> {
                val progressBar1Size = Dimens.Helper.dpToPx(35f, context).toInt()
                addAvatarView(
                    progressBar.findViewById<ImageView>(ViewIds.progressBar1),
                    imageUrl,
                    avatarPlaceholder,
                    progressBar1Size,
                    progressBar1Size
                )
            }

            1 -> {
                val progressBar2Size = Dimens.Helper.dpToPx(35f, context).toInt()
                addAvatarView(
                    progressBar.findViewById<ImageView>(ViewIds.progressBar2),
                    imageUrl,
                    avatarPlaceholder,
                    progressBar2Size,
                    progressBar2Size
                )
            }
            else -> {
                val progressBar3Size = Dimens.Helper.dpToPx(35f, context).toInt()
                addAvatarView(
                    progressBar.findViewById<ImageView>(ViewIds.progressBar3),
                    imageUrl,
                    avatarPlaceholder,
                    progressBar3Size,
                    progressBar3Size
                )
            }
        }
    }

    private fun addAvatarView(
        avatar: View,
        imageUrl: String,
        avatarPlaceholder: Bitmap,
        width: Int,
        height: Int
    ) {
        val context = this.context ?: return
        val progressBar = this.view ?: return

        // This is a random value in [0, 360); cos and sin read it as radians, so it just picks an
        // arbitrary direction around the circle.
        val relatedAngleInRadians = Math.random() * 360
        // The avatar's distance from the container centre is half the ring image's current width;
        // before layout that width is 0, so the avatar sits at the centre.
        val avatarRadius = avatar.width / 2

        val avatarView = createAvatarView(
            context,
            width,
            height,
            imageUrl,
            avatarPlaceholder
        )

        placeOnCircle(
            progressBar.findViewById<RelativeLayout>(ViewIds.avatarsContainer),
            avatarView,
            avatarRadius.toDouble(),
            relatedAngleInRadians
        )
    }

    private fun createAvatarView(
        context: Context,
        width: Int,
        height: Int,
        imageUrl: String,
        avatarPlaceholder: Bitmap
    ): ImageView {
        val avatarView = RoundedImageView(context).apply {
            // An empty URL shows the decoded placeholder bitmap directly; otherwise ImageLoader
            // fetches the URL with the placeholder drawable as its fallback.
            if (StringUtils.isEmpty(imageUrl)) {
                setImageBitmap(avatarPlaceholder)
            } else {
                ImageLoader.load(
                    this, imageUrl,
                    R.drawable.ic_no_profile_picture
                )
            }
            // x and y briefly hold the width and height, so placeOnCircle can read them back as
            // the size to offset by; it then overwrites them.
            this.x = width.toFloat()
            this.y = height.toFloat()
            this.layoutParams = ViewGroup.LayoutParams(width, height)
        }
        return avatarView
    }

    private fun placeOnCircle(
        relativeLayout: ViewGroup,
        imageView: View,
        radius: Double,
        relativeAngleInRadians: Double
    ) {
        // For a 300 px wide container, radius 50, angle 0 and a 35 px avatar, x = 150 + 50 - 17.5
        // = 182.5, which centres the avatar on the circle point. measuredWidth / 2 is integer
        // division, so 301 also gives 150.
        val x =
            relativeLayout.measuredWidth / 2 + cos(relativeAngleInRadians) * radius - imageView.x / 2
        val y =
            relativeLayout.measuredHeight / 2 + sin(relativeAngleInRadians) * radius - imageView.y / 2

        imageView.x = x.toFloat()
        imageView.y = y.toFloat()
        // The position is set before adding, so the view appears at its final spot; the container
        // keeps every avatar added across calls.
        relativeLayout.addView(imageView)
    }

    private var viewCache: HashMap<*,*> ?= null
    fun clearCache() {
        // This does nothing while viewCache is null.
        viewCache?.clear()
    }

    companion object {
        fun newInstance() = DiscoverPanelFragment()
    }
}
