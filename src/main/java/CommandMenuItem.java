import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * 命令菜单项 Soft menu item
 */
public class CommandMenuItem extends UiComponent {
    // 弹出菜单 Popup menu
    public ContainerPanel popup;
    // 所有者 Owner
    public UiComponent owner;
    // 命令 Command
    public Command menuCommand;
    // 是否展开 Expanded
    public boolean expanded;
    // 箭头宽度 Triangle width
    private int triangleWidth = 5;
    // 箭头高度 Triangle height
    private int triangleHeight = 10;
    // 箭头颜色 Triangle color
    private int triangleColor = 0x000000;
    // 是否打开 Opened
    public boolean opened;
    // 标签 Label
    public String menuLabel;
    // 箭头X坐标 Triangle X
    public int triangleX;
    // 箭头Y坐标 Triangle Y
    public int triangleY;

    /**
     * 构造函数 Constructor.
     *
     * @param command 命令 Command
     * @param owner   所有者 Owner
     */
    public CommandMenuItem(Command command, UiComponent owner) {
        this.menuCommand = command;
        this.owner = owner;
        this.screen = owner.screen;

        // The command priority is kept in lastIndex. All gaps are zeroed, leaving a horizontal
        // padding of 5.
        this.lastIndex = command.getPriority();
        this.setLabel(command.getLabel());

        this.rowGap = 0;
        this.extraOffset = 0;
        this.topGap = 0;
        this.bottomGap = 0;
        this.padding = 5;
        this.extraSpace = 0;
        this.topSpace = 0;
        this.bottomSpace = 0;
    }

    // 绘制项目 Paint item
    public boolean paintItem(int x, int y, int parentWidth, Graphics g) {
        if (!laidOut) {
            layout(parentWidth);
        }
        // An open popup is anchored at the position where this row was last painted.
        if (opened) {
            popup.anchorX = x;
            popup.anchorY = y;
        }
        if (selected) {
            g.setColor(0x5B5B5B); // 设置颜色为灰色
            g.fillRoundRect(x + 2, y, parentWidth - 3, prefHeight, 5, 5); // 绘制矩形
            g.setColor(0xFFFFFF); // 设置颜色为白色
            g.drawString(menuLabel, x + padding, y, Graphics.LEFT | Graphics.TOP); // 绘制文本
        } else { // 如果不是选中状态
            g.setColor(0xFFFFFF); // 设置颜色为白色
            g.drawString(menuLabel, x + padding, y, Graphics.LEFT | Graphics.TOP); // 绘制文本
        }
        if (expanded) {
            // A color of -1 keeps the current color for the triangle.
            if (this.triangleColor != -1) {
                g.setColor(this.triangleColor); // 设置颜色
            }
            // A 5 x 10 triangle pointing right, placed 10 px from the row's right edge, marks an
            // item that has a submenu.
            int trianglexx = x + (this.width - 10); // 计算箭头X坐标
            int triangleyy = y + prefHeight / 3; // 计算箭头Y坐标
            g.fillTriangle(trianglexx, triangleyy, // 绘制三角形
                    trianglexx + triangleWidth, triangleyy + triangleHeight / 2, trianglexx,
                    triangleyy + triangleHeight);

            triangleX = trianglexx; // 设置箭头X坐标
            // Records the row's top y rather than the triangle's.
            triangleY = y; // 设置箭头Y坐标
            if (opened) {
                // While open, this item becomes the menu's focus entry and popup placement is
                // skipped.
                SoftMenu.focusEntry = this; // 设置焦点项目
                return false;
            } else {
                int py = y;

                int px = trianglexx;
                int clipX = g.getClipX(); // 获取剪切X
                int clipW = g.getClipWidth(); // 获取剪切宽度
                int clipY = g.getClipY() - 1; // 获取剪切Y
                int clipH = g.getClipHeight(); // 获取剪切高度

                // 弹出菜单宽度 Popup menu width
                int wd = popup.getPrefWidth(clipW); // 获取弹出菜单宽度

                // 弹出菜单高度 Popup menu height
                int hg = popup.prefHeight; // 获取弹出菜单高度

                // 计算X坐标 Calculate X coordinate
                int newPx = x; // 新的X坐标

                if (px + extraOffset + padding + width + extraHeight + wd < clipX + clipW) { // 如果符合条件
                    newPx = px + extraOffset + padding + width + extraHeight; // 设置新的X坐标
                } else if (clipX + clipW - wd > px + extraOffset + padding + 10) // 如果符合条件
                {
                    newPx = clipX + clipW - wd; // 设置新的X坐标
                } else // 其他情况
                {
                    newPx = Math.max(px + extraOffset + padding - wd, clipX); // 设置新的X坐标
                }


                // 弹出菜单超出内容区底部时上移 Shift popup up if it exceeds the content area
                if (y + popup.prefHeight > screen.contentTop + screen.contentHeight - 2) {
                    y = y - ((y + popup.prefHeight) - (screen.contentTop + screen.contentHeight - 2));
                    if (y < screen.contentTop) {
                        y = screen.contentTop;
                    }
                }


                popup.top = y; // 设置弹出菜单Y坐标
                top = y; // 设置Y坐标
                // Horizontal placement uses only extraOffset plus a fifth of the parent width.
                popup.left = extraOffset + parentWidth / 5; // 设置弹出菜单X坐标
                return false;
            }
        }
        return false;
    }

    public void layout(int parentWidth) {

        // rowGap is forced to 8 on every layout, overriding the 0 set in the constructor.
        this.rowGap = 8;

        int hgap = extraOffset + rowGap + padding + extraSpace; // 计算水平gap

        prefWidth = parentWidth; // 设置首选宽度
        // The drawable width is the parent width minus all horizontal gaps.
        width = prefWidth - hgap; // 设置宽度
        height = this.font.getHeight(); // 设置高度
        int vgap = topGap + bottomGap + topSpace + bottomSpace; // 计算垂直gap
        prefHeight = this.height + vgap; // 设置首选高度

        if (popup != null) {


            // The popup may use the full content height of the owner's screen.
            popup.viewHeight = this.owner.screen.contentHeight; // 设置弹出菜单视图高度

            popup.topSpace = 2; // 设置顶部space
            if (popup.prefHeight > this.owner.height) { // 如果高度超过所有者的高度
            }
        }
        laidOut = true; // 设置布局完成
    }

    public void setLabel(String label) {
        this.menuLabel = label;
    }

    public int getPrefHeight(int parentWidth) {
        if (!laidOut) { // 如果没有布局
            // Before layout, the height is estimated from the font and vertical gaps and is not
            // cached.
            prefHeight = this.font.getHeight() + topGap + bottomGap + topSpace + bottomSpace; // 设置首选高度
        }
        return prefHeight; // 返回首选高度
    }


    public void setSubMenu(CommandMenuItem softMenuItem) {
        // The first submenu item creates the popup with layoutMode 1 and marks this item as
        // expanded. Later calls only append.
        if (this.popup == null) { // 如果弹出菜单为空
            this.popup = new ContainerPanel(this, screen);
            this.popup.topSpace = 2; // 设置顶部space
            this.popup.layoutMode = 1; // 设置布局模式
            this.expanded = true; // 设置展开状态
            this.popup.parent = this;
        }
        this.popup.insertChild(softMenuItem); // 将子菜单项插入弹出菜单
    }

    /**
     * 处理动作命令 Handle action command.
     *
     * @param keyCode Key code.
     * @param act     Action.
     * @return True if the action is handled.
     */
    public boolean handleAction(int keyCode, int act) {
        if (this.expanded) { // 如果有子菜单
            if (this.opened) { // 如果弹出菜单打开
                // With the popup open: act 2 closes it, act 5 is consumed, act 8 forwards to the
                // popup (its chosen entry) and then closes it, reporting unhandled, and acts 1
                // and 6 go to the popup.
                if (act == 2) {
                    setOpened(false); // 设置弹出菜单关闭
                    return true;
                } else if (act == 5) {
                    return true;
                } else if (act == 8) {
                    this.popup.handleAction(keyCode, act); // 处理动作
                    setOpened(false); // 设置弹出菜单关闭
                    return false;
                } else if (act == 1 || act == 6) {
                    return this.popup.handleAction(keyCode, act); // 处理动作
                }
            } else // 如果弹出菜单关闭
            {
                // With the popup closed, act 5 or act 8 opens it.
                if (act == 5) {
                    setOpened(true); // 设置弹出菜单打开
                    return true;
                } else if (act == 8) {
                    setOpened(true); // 设置弹出菜单打开
                    return true;
                }
            }
        } else { // 如果没有子菜单
            // A leaf item sends its command to the soft-key listener on act 8 only when the whole
            // screen, softKeys and listener chain is present. It reports the act handled either
            // way.
            if (act == 8) {
                if (this.screen != null && this.screen.softKeys != null &&
                        this.screen.softKeys.commandListener != null) {
                    this.screen.softKeys.commandListener.handleCommand(this.menuCommand,
                            this.screen.softKeys.listenerId);
                }
                return true;
            } else if (act == 5) {
                return true;
            }
        }
        return false;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        if (!opened) { // 如果弹出菜单关闭
            // Closing resets the popup's selection to its first child so it reopens at the top.
            this.popup.selectChild(0); // 设置选择项目
            this.popup.update(); // 更新
        } else // 如果弹出菜单打开
        {
            if (this.popup != null) { // 如果弹出菜单不为空
                // Opening selects the first child through selectedIndex, selectChild and selectedChild
                // together.
                this.popup.selectedIndex = 0; // 设置选择项目索引
                this.popup.selectChild(0); // 设置选择项目
                this.popup.selectedChild = this.popup.getChild(0); // 获取选择项目
                this.popup.update(); // 更新
            }
        }
    }


}
