// Stands in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// res/layout/layout_contact_fragment.xml (kotlinx.android.synthetic): each looks its view up by id.
package kotlinx.android.synthetic.main.layout_contact_fragment.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dabpumps.d_events.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Declared non-null, so a view missing from the tree throws NullPointerException here. The
 * plugin's accessors had platform types and gave null instead.
 */
val View.slidingLayout: SlidingUpPanelLayout get() = findViewById(R.id.slidingLayout)
val View.topView: View get() = findViewById(R.id.topView)
val View.viewContactRequest: View get() = findViewById(R.id.viewContactRequest)
val View.tvContactRequestCount: TextView get() = findViewById(R.id.tvContactRequestCount)
val View.tvDiscoverInfo: TextView get() = findViewById(R.id.tvDiscoverInfo)
val View.discoverPanel: View get() = findViewById(R.id.discoverPanel)
val View.discoverButton: ImageView get() = findViewById(R.id.discoverButton)
val View.dragedDiscoverButton: ImageView get() = findViewById(R.id.dragedDiscoverButton)
val View.discoverInfoButton: ImageView get() = findViewById(R.id.discoverInfoButton)
val View.contactsDiscoverInfo: LinearLayout get() = findViewById(R.id.contactsDiscoverInfo)
val View.downloadView: View get() = findViewById(R.id.downloadView)
val View.searchView: EditText get() = findViewById(R.id.searchView)
val View.contactLayout: View get() = findViewById(R.id.contactLayout)
val View.emptySearchView: View get() = findViewById(R.id.emptySearchView)
val View.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val View.emptyRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.emptyRefreshLayout)
val View.recyclerViewMyContact: RecyclerView get() = findViewById(R.id.recyclerViewMyContact)
