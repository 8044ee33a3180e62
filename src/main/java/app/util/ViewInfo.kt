package app.util

import androidx.recyclerview.widget.RecyclerView

/**
 * Describes the view for StringUtils.appendViewInfo: its adapter, layout manager and context.
 */
fun RecyclerView.viewInfo(): String = "RecyclerView{adapter=$adapter, layoutManager=$layoutManager, context=$context}"
