package app.daymatch.hall;

/**
 * 信息栏选中监听器
 */
public interface ItemSelectListener {
	
	/**
	 * 选中的item
	 * @param position 选中的位置
	 */
	public void onItemSelected(int position);

}
