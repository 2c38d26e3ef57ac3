public class ThemeStyle {

    /**
     * 控制菜单行组件
     * 第1项如果 = 0 , 那么会根据icon、label的个数,来实现上下左右两端对齐,
     *        如果不为0,那么就按照固定的宽度,每个占多少y 坐标.
     */
    public int offset = 0;

    public byte alpha = 100; //焦点框 透明度
    public byte spacing = 10; // 菜单项之间的间距
    public byte borderWidth = 1; //一个像素的边框

    public int[] fillColor = {0xff,0,0}; //玻璃色
    public int[] borderColor = {0,0,0xff}; //边框色

    public ThemeStyle() {
    }
}
