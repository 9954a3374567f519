// Stands in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// res/layout/layout_discovered_fragment.xml (kotlinx.android.synthetic): each looks its view up by id.
package kotlinx.android.synthetic.main.layout_discovered_fragment.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dabpumps.d_events.R

val View.searchView: EditText get() = findViewById(R.id.searchView)
val View.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val View.emptySearchRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.emptySearchRefreshLayout)
val View.emptyNearByViewRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.emptyNearByViewRefreshLayout)
val View.emptySearchView: View get() = findViewById(R.id.emptySearchView)
val View.emptyNearByView: View get() = findViewById(R.id.emptyNearByView)
val View.viewNearByContact: View get() = findViewById(R.id.viewNearByContact)
val View.tvNearByContactCount: TextView get() = findViewById(R.id.tvNearByContactCount)
val View.recyclerViewDiscoveredContact: RecyclerView get() = findViewById(R.id.recyclerViewDiscoveredContact)
