/*
 * Shows one event contact's detail screen: photo, name, role, mood, interest chips, chat and email
 * buttons, and an editable personal note. onCreateView reads the contact id, gets
 * ContactDetailViewModel, binds the views, subscribes to the note LiveData and asks NotesApi to
 * fetch notes. When the fetch finishes, onNotesFetched re-reads noteGuid and posts
 * LiveDataObserveRunnable to the UI thread. Stored note values from showNote (noteId, noteText,
 * noteGuid) and the typed text (editedText) are shared state. Typing shows a save menu item, and
 * selecting it runs saveNote, which deletes, updates or adds the note.
 */
package com.melvovio.app.modules.discover.contacts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.dabpumps.d_events.R
import com.melvovio.app.BaseFragment
import com.melvovio.app.modules.networking.view.viewmodel.ContactDetailViewModel
import com.melvovio.app.modules.notes.NotesApi
import com.melvovio.app.utils.Tracker.Analytics
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FeatureFlags
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.Tracker
import com.melvovio.app.utils.ViewHelper
import com.melvovio.app.utils.VisibilityUtils
import com.melvovio.app.utils.localization.LocalizedText as AppConfig
import com.melvovio.app.utils.FormInputs.UserSession
import com.melvovio.app.views.LoopdFlowLayout
import com.melvovio.app.views.LoopdTextView
import java.util.UUID

/**
 * Acts as the NotesApi listener through onNotesFetched, and as the TextWatcher of the note field,
 * added in observeNote.
 */
class ContactsFragment : BaseFragment(), NotesApi.GetNotesListener, TextWatcher {
    private lateinit var mImageViewContact: ImageView
    private lateinit var mTextViewContactName: TextView
    private lateinit var mTextViewContactFunction: TextView
    private lateinit var mEditTextNotes: EditText
    lateinit var mContactDetailViewModel: ContactDetailViewModel
    lateinit var mContactId: String
    private lateinit var mRelativeLayoutOvalChat: RelativeLayout
    private lateinit var mRelativeLayoutOvalEmail: RelativeLayout
    private lateinit var mTextViewContactMood: TextView
    private lateinit var mImageViewEmail: ImageView
    private lateinit var mImageViewChat: ImageView
    /**
     * Makes sure finishWithResult runs at most once per fragment instance, on the first non-empty
     * edit.
     */
    private var resultSent = false
    /**
     * While false, onCreateOptionsMenu adds no save item. The first text change sets it to true,
     * and saving sets it back to false.
     */
    private var optionsMenuInvalidated = false
    /**
     * Holds the trimmed stored note text. saveNote compares it with editedText to skip saving text
     * that has not changed.
     */
    private var noteText: String? = ""
    private var noteId: String? = ""
    /**
     * Holds the current field content. It is "" when the field is empty, and saveNote then deletes
     * the note.
     */
    private var editedText: String? = ""
    /**
     * Set from getNoteGuid in onCreateView and onNotesFetched, from the row in showNote, or to a
     * new UUID when saveNote adds a note.
     */
    var noteGuid: String? = ""
    /**
     * The same id is used when adding the menu item and when matching the selected item.
     */
    private val saveMenuId = 777

    /**
     * Only sets a RESULT_OK result carrying KEY_RESULT = RESULT_REFRESH. Nothing in this method
     * ends the screen.
     */
    fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("KEY_RESULT", "RESULT_REFRESH")
        setResult(Activity.RESULT_OK, returnIntent)
    }

    /**
     * Hides the keyboard and clears focus before saving. Resetting the flag and invalidating makes
     * onCreateOptionsMenu rebuild the menu without the save item. Every item, the save item
     * included, still goes on to the base handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == saveMenuId) {
            hideKeyboard()
            mEditTextNotes.clearFocus()
            saveNote()
            optionsMenuInvalidated = false
            activity?.invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing if the fragment has no activity or view, or if contactItem is null.
     */
    fun bindContact(contactItem: DbRow?) {
        val currentActivity = activity ?: return
        val view = view ?: return

        contactItem?.let { contact ->
            if (contact.has("imageurl")) {
                VisibilityUtils.hide(view.findViewById(R.id.ivDefaultProfile))
                VisibilityUtils.show(view.findViewById(R.id.contactImageView))
                ImageLoader.load(
                    mImageViewContact,
                    contact.getString("imageurl"),
                    R.drawable.ic_no_profile_picture
                )
                mImageViewContact.contentDescription =
                    AppConfig.getLocalized("general_label_image")
                // Only the branch with an image attaches the keyboard listener. Each call that
                // takes this branch adds one more listener to the view tree.
                addKeyboardListener(view)
            } else {
                VisibilityUtils.hide(view.findViewById(R.id.contactImageView))
                VisibilityUtils.show(view.findViewById(R.id.ivDefaultProfile))
            }
            view.findViewById<View>(R.id.viewBackground)
                .setBackgroundColor(AppConfig.getInt("buttonBackgroundColor"))
            mTextViewContactName.text = contact.getString("firstname") + " " +
                    contact.getString("name")
            val contactFunction = StringUtils.combine(
                " at ",
                contact.getString("function"),
                contact.getString("company")
            )
            // An empty role is made invisible, so it keeps its layout space, where the mood and
            // interests are hidden instead.
            if (StringUtils.isEmpty(contactFunction)) {
                VisibilityUtils.makeInvisible(mTextViewContactFunction)
            } else {
                VisibilityUtils.show(mTextViewContactFunction)
                mTextViewContactFunction.text = contactFunction
            }

            // This only removes the email button and never shows it again; bindViews also removes
            // it when canEmail() is false.
            if (!contact.has("email")) {
                mRelativeLayoutOvalEmail.visibility = View.GONE
            }
        }
    }

    private fun addKeyboardListener(content: View) {
        content.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(content))
    }

    /**
     * mContactDetailViewModel and mContactId must be set before this runs, as onCreateView does.
     * If there is no activity, the method returns before any lateinit view is assigned, and the
     * later use of mEditTextNotes in observeNote would then fail.
     */
    private fun bindViews(view: View) {
        val currentActivity = activity ?: return
        mImageViewContact = view.findViewById(R.id.contactImageView)
        mTextViewContactName = view.findViewById(R.id.tv_contact_name)
        mTextViewContactFunction = view.findViewById(R.id.tv_contact_function)
        mEditTextNotes = view.findViewById(R.id.editText_note)

        mEditTextNotes.maxLines = Int.MAX_VALUE
        mEditTextNotes.setOnTouchListener(ScrollTouchListener(this, view))

        val textViewMyNote = view.findViewById<TextView>(R.id.tv_note)
        // The label comes from FeatureFlags.resolve with key "35" and the current event id. When
        // notes are not allowed, the whole notes section is removed.
        if (mContactDetailViewModel.canShowNotes()) {
            textViewMyNote.text = FeatureFlags.resolve(
                "35",
                Event.getInstance().eventId
            )
        } else {
            val constraintLayoutNotes = view.findViewById<ConstraintLayout>(R.id.constraint_layout_notes)
            constraintLayoutNotes.visibility = View.GONE
        }


        mRelativeLayoutOvalChat = view.findViewById(R.id.rel_oval_chat)
        mRelativeLayoutOvalEmail = view.findViewById(R.id.rel_oval_email)
        mImageViewEmail = view.findViewById(R.id.image_view_email)
        mImageViewChat = view.findViewById(R.id.image_view_chat)
        mTextViewContactMood = view.findViewById(R.id.tv_contact_mood)

        val colorKey = getString(R.string.appearance_button_text_color)
        val textColor = AppConfig.getInt(colorKey)
        mImageViewEmail.setImageDrawable(
            ViewHelper.getTintedDrawable(
                view.context.applicationContext,
                R.drawable.icon_email_contact_detail,
                textColor
            )
        )
        mImageViewChat.setImageDrawable(
            ViewHelper.getTintedDrawable(
                view.context.applicationContext,
                R.drawable.icon_chat_contact_detail,
                textColor
            )
        )
        val backgroundColorKey = getString(R.string.appearance_button_background_color)
        val backgroundColor = AppConfig.getInt(backgroundColorKey)

        // One oval drawable is shared by both button containers and a second by both icons, so
        // each pair shares a single drawable object.
        val ovalShape = ShapeDrawable(OvalShape())
        ovalShape.paint.color = backgroundColor
        mRelativeLayoutOvalChat.background = ovalShape
        mRelativeLayoutOvalEmail.background = ovalShape
        val ovalShape2 = ShapeDrawable(OvalShape())
        ovalShape2.paint.color = backgroundColor
        mImageViewEmail.background = ovalShape2
        mImageViewChat.background = ovalShape2
        if (!mContactDetailViewModel.canChat()) {
            mRelativeLayoutOvalChat.visibility = View.GONE
        }
        // The click listener is set even when the chat button is gone; a GONE view receives no
        // clicks.
        mImageViewChat.setOnClickListener(SendMessageClickListener(this, currentActivity))

        if (!mContactDetailViewModel.canEmail()) {
            mRelativeLayoutOvalEmail.visibility = View.GONE
        }
        mImageViewEmail.setOnClickListener(MailRegistrantClickListener(this, currentActivity))

        val contactItem = mContactDetailViewModel.getContact(mContactId)
        // Interests are split on commas with no trimming, so "Golf, Music" gives the chips "Golf"
        // and " Music". An empty string splits into one empty item, which is not an empty list, so
        // the layout is still shown.
        if (contactItem.has("interests")) {
            val interests = contactItem.getString("interests")?.split(",")
            if (interests.isNullOrEmpty().not()) {

                VisibilityUtils.show(
                    view.findViewById(R.id.linear_layout_add_interest)
                )
                addInterests(
                    view.findViewById(R.id.linear_layout_add_interest),
                    interests!!
                )
            } else {
                VisibilityUtils.hide(
                    view.findViewById(R.id.linear_layout_add_interest)
                )
            }
        } else {
            VisibilityUtils.hide(
                view.findViewById(R.id.linear_layout_add_interest)
            )
        }

        // The mood comes from getContactDetails, not the getContact row used for interests. It is
        // shown in quotes, so Happy is displayed as "Happy".
        val datum = mContactDetailViewModel.getContactDetails(mContactId)
        if (datum.has("moods")) {
            val mood = datum.getString("moods")
            if (mood.isNullOrEmpty().not()) {

                VisibilityUtils.show(mTextViewContactMood)
                mTextViewContactMood.text = "\"$mood\""

            } else {
                VisibilityUtils.hide(mTextViewContactMood)
            }
        } else {
            VisibilityUtils.hide(mTextViewContactMood)
        }

        mRelativeLayoutOvalEmail.contentDescription =
            AppConfig.getLocalized("general_action_mail")
        mRelativeLayoutOvalChat.contentDescription =
            AppConfig.getLocalized("general_label_message")
    }

    private fun hideKeyboard() {
        val view = view ?: return
        val inputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The event-scoped contact is observed only when an event id exists. The note LiveData is
     * keyed by the contact id and the noteGuid current at call time. The text watcher is added
     * last and is not removed again here.
     */
    private fun observeNote() {
        Event.getInstance().eventId?.let {
            mContactDetailViewModel.getContactInEvent(it, mContactId).observe(
                this,
                ContactItemObserver(this)
            )
        }
        mContactDetailViewModel.getNoteLiveData(mContactId, noteGuid).observe(
            this,
            ContactObserver2(this)
        )
        mEditTextNotes.addTextChangedListener(this)
    }

    /**
     * Worked cases: field "" with a noteGuid gives deleteNote. Stored "Hi" and field "Hi" gives no
     * call. Field "Hi there" with noteId "5" gives updateNote, which is skipped if noteGuid is
     * null. With no noteId, a new UUID is made and addNote's return becomes noteId, so the next
     * save updates that note.
     */
    private fun saveNote() {
        // An empty note removes the stored one
        if (StringUtils.isEmpty(editedText)) {
            if (null != noteGuid) {
                mContactDetailViewModel.deleteNote(noteGuid!!)
            }
        } else {
            val editedText = this.editedText ?: return
            // The comparison is case-sensitive. noteText is trimmed but editedText is not, so "
            // Hi" against a stored "Hi" counts as a change.
            if (!noteText.equals(editedText, ignoreCase = false)) {
                if (!noteId.isNullOrEmpty()) {

                    noteGuid?.let {
                        mContactDetailViewModel.updateNote(
                            mContactId,
                            noteId,
                            editedText,
                            it
                        )
                    }
                } else {
                    noteGuid = UUID.randomUUID().toString()
                    noteId =
                        mContactDetailViewModel.addNote(mContactId, editedText, noteGuid!!)

                }
            }
        }
    }

    /**
     * A null row sets noteId, noteText and noteGuid to null; the field then gets the localized
     * hint and noteText becomes "".
     */
    fun showNote(noteCursor: DbRow?) {
        val currentActivity = activity ?: return
        noteId = noteCursor?.getString("id")
        noteText = noteCursor?.getString("text")
        noteGuid = noteCursor?.getString("guid")
        val hint = AppConfig.getLocalized("note_label_my_note")
        noteText?.let {
            // Strips spaces and control characters at both ends
            noteText = it.trim { c -> c <= ' ' }
            if (noteText!!.isNotEmpty()) {
                // Detaching the watcher during setText stops afterTextChanged from treating the
                // loaded note as an edit, which would set the result and show the save item.
                mEditTextNotes.removeTextChangedListener(this)
                mEditTextNotes.setText(noteText)
                mEditTextNotes.addTextChangedListener(this)
            }
        } ?: run {
            mEditTextNotes.hint = hint
            noteText = ""
        }
    }

    /**
     * Clearing first keeps a rebind from adding duplicate chips. The color and label are looked up
     * once for all chips.
     */
    private fun addInterests(interestLayout: LoopdFlowLayout, split: List<String>) {
        interestLayout.removeAllViews()
        val colorKey = getString(R.string.appearance_button_background_color)
        val backgroundColor = AppConfig.getInt(colorKey)
        val interestLabel = AppConfig.getLocalized("general_label_interest")
        for (value in split) {
            interestLayout.addView(
                createInterestView(
                    interestLayout.context,
                    value,
                    backgroundColor,
                    interestLabel
                )
            )
        }
    }

    /**
     * The background is recolored only when it inflates as a GradientDrawable. Padding is 8dp on
     * the sides and 4dp on top and bottom. With label "Interest", the chip Golf is read out as
     * "Interest Golf".
     */
    private fun createInterestView(
        context: Context,
        interest: String,
        backgroundColor: Int,
        interestLabel: String
    ): TextView {
        val textView = LoopdTextView(context)
        textView.setBackgroundResource(R.drawable.background_interests)
        val drawable = textView.background
        if (drawable is GradientDrawable) {
            drawable.setColor(backgroundColor)
        }
        textView.setTextColor(Color.WHITE)
        textView.setPadding(
            ViewHelper.dpToPx(8),
            ViewHelper.dpToPx(4),
            ViewHelper.dpToPx(8),
            ViewHelper.dpToPx(4)
        )
        textView.text = interest
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setLines(1)
        textView.contentDescription = "$interestLabel $interest"
        return textView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called, so the save item could not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_contact_detail, container, false)
        // The !! throws when the arguments have no "id".
        mContactId = arguments?.get("id")?.toString()!!

        // The ViewModel must exist before getNoteGuid, bindViews and observeNote, which all read
        // it.
        mContactDetailViewModel = ViewModelProviders.of(this).get(ContactDetailViewModel::class.java)
        noteGuid = mContactDetailViewModel.getNoteGuid(mContactId)
        bindViews(view)
        observeNote()
        val userSession = UserSession.getUserId(requireContext())
        NotesApi.fetchNotesWithListener(requireContext(), userSession, this)
        Tracker.track(
            "registrant",
            mContactId
        )

        return view
    }

    /**
     * Sends the analytics event for every request code and result code, data included or not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Analytics.send(
            this,
            Analytics.createEvent("19", "list", null)
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The note field is left out of accessibility focus for 1000 ms after the view is created,
        // then added back.
        mEditTextNotes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        mEditTextNotes.postDelayed(
            {
                mEditTextNotes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            },
            1000
        )

        mEditTextNotes.clearFocus()

    }

    /**
     * The callback may come on another thread, so the work is posted with runOnUiThread. The guid
     * is read again because the fetch may have stored a note for this contact.
     */
    override fun onNotesFetched() {
        noteGuid = mContactDetailViewModel.getNoteGuid(mContactId)
        this.activity?.runOnUiThread(LiveDataObserveRunnable(this))

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The base method is always called first. It runs a second time on the early return, which
        // adds no save item.
        if (!optionsMenuInvalidated) {
            super.onCreateOptionsMenu(menu, inflater)
            return
        }

        // The save item is always shown in the app bar while the flag is true.
        menu.add(
            0, saveMenuId, 0,
            AppConfig.getLocalized("note_action_save")
        )
            ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //nothing to do
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //nothing to do
    }

    /**
     * Clearing the field sets editedText to "", and a save then deletes the note. The first
     * non-empty edit sets the result once. The first change of either kind invalidates the menu
     * once, until saving resets the flag.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (editable == null || editable.isEmpty()) {
            editedText = ""
        } else {
            editedText = editable.toString()
            if (!resultSent) {
                finishWithResult()
                resultSent = true
            }
        }
        if (!optionsMenuInvalidated) {
            optionsMenuInvalidated = true
            activity?.invalidateOptionsMenu()
        }
    }
}
