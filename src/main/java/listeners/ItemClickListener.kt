package listeners

/**
 * A tap on a list item: the tapped view's id (0 for the whole row), the item's position, and
 * the item itself.
 */
interface ItemClickListener<T> {
    fun onItemClick(viewId: Int, pos: Int, item: T)
}
