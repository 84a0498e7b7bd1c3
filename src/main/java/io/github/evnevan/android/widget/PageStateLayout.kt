package io.github.evnevan.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.ellenia.chaomeng.R

/**
 * A frame around page content that can show a state view instead: the no-data view
 * (`app:noDataLayout`) or the no-network view (`app:noNetworkLayout`). The state views are
 * inflated when the layout is, so [mNoDataView] and [mNoNetwork] can be set up before any state is
 * shown; a state without a view shows an empty page.
 */
class PageStateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var mNoDataView: View? = null
        private set
    var mNoNetwork: View? = null
        private set

    var pageState: PageState = PageState.ORIGIN
        private set

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PageStateLayout, defStyleAttr, 0)
        val noDataLayout = array.getResourceId(R.styleable.PageStateLayout_noDataLayout, 0)
        val noNetworkLayout = array.getResourceId(R.styleable.PageStateLayout_noNetworkLayout, 0)
        array.recycle()
        mNoDataView = inflateStateView(noDataLayout)
        mNoNetwork = inflateStateView(noNetworkLayout)
    }

    private fun inflateStateView(layoutId: Int): View? {
        if (layoutId == 0) return null
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        view.visibility = View.GONE
        addView(view)
        return view
    }

    /**
     * ORIGIN shows the content children and hides the state views; any other state hides the
     * content and shows only its own state view.
     */
    fun setPageState(state: PageState) {
        pageState = state
        val stateView = when (state) {
            PageState.ORIGIN -> null
            PageState.NO_DATA -> mNoDataView
            PageState.NO_NETWORK -> mNoNetwork
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isStateView = child === mNoDataView || child === mNoNetwork
            child.visibility = when {
                isStateView -> if (child === stateView) View.VISIBLE else View.GONE
                state == PageState.ORIGIN -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
