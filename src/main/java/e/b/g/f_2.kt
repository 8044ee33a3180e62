package e.b.g

import android.content.Context
import androidx.appcompat.view.SupportMenuInflater

/**
 * Inflates a menu resource into a Menu: inflate(menuRes, menu).
 */
class f_2(context: Context) : SupportMenuInflater(context)
