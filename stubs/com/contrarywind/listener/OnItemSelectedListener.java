// Stand-in for WheelView (com.contrarywind:wheelview): not served by any registry; told of the item a WheelView settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
