/*
 * Lays out, paints and navigates a scrolling column of child components, keeping a focus index and
 * a visible window in step with key and tap input. layout measures the children, may rebuild the
 * list as one TextItem per wrapped line, and picks the focused child. paintItem runs layout when
 * needed, draws from firstVisible until the next child would overflow, and feeds the ScrollBar.
 * handleAction and handleTap offer input to the focused child first, then move focus through
 * moveFocus, focusChild or setSelection. Adding, inserting or clearing children resets laidOut, so
 * the next paint measures everything again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of child components. Painting shows children from firstVisible down to
 * lastVisible, and selectedChild and selectedIndex track the focused child. layoutMode 1 moves focus
 * item by item; layoutMode 2 pages through the lines of a single split text.
 */
public class ContainerPanel extends UiComponent
{
  /**
   * layout may replace this list with a new one holding one TextItem per text line in layoutMode
   * 2.
   */
  public CommandList children;
  /**
   * Array copy of children taken by layout; moveFocus indexes it, so after children change it is
   * stale until the next layout.
   */
  public UiComponent[] childArray;
  /**
   * Set by focusChild; while true, layout restores savedIndex, and setSelection before layout only
   * records the index.
   */
  public boolean expanded = false;
  /**
   * Set to -1 by clearChildren; focusChild stores the focused index here so the next layout keeps
   * it.
   */
  public int savedIndex;
  public UiComponent selectedChild;
  public int selectedIndex = -1;
  public boolean loopable = true;
  private int firstVisible = 0;
  /**
   * Written by paintItem as the last child drawn; moveFocus reads it before the next paint to
   * decide when to scroll.
   */
  public int lastVisible = 0;
  /**
   * Height the children may fill; paintItem stops drawing and layout adds the scroll bar once
   * content exceeds it.
   */
  public int viewHeight;
  public ScrollBar scrollBar;
  public int layoutMode = 1;
  public int scrollOffset = 0;
  public int extraOffset2 = 0;
  public int anchorX;
  public int anchorY;
  public int scrollBarX;
  public int contentWidth;
  public int savedViewHeight;
  public boolean showEmptyText = false;
  public boolean showBorder = false;

  private boolean dirty2 = false;

  public ContainerPanel(UiComponent parent, ScreenCanvas screen)
  {
    this.parent = parent;
    this.screen = screen;
    this.children = new CommandList();
    this.scrollBar = new ScrollBar(this);
  }

  public void addChild(UiComponent child)
  {
    // Unlike insertChild, this neither sets the child's parent or screen nor keeps any ordering.
    this.children.append(child);
    this.laidOut = false;
  }

  public void insertChild(UiComponent child)
  {
    child.screen = this.screen;
    // The first child added to an expanded, empty panel gets focus at once.
    if ((this.expanded) && (this.children.size() == 0))
    {
      child.select();
      this.selectedChild = child;
      this.selectedIndex = 0;
    }
    child.parent = this;
    int i;
    // The cast below means every existing child must be a CommandMenuItem when a child with
    // lastIndex >= 0 is inserted; children with negative lastIndex just go to the end.
    if (child.lastIndex >= 0)
    {
      // keep children ordered by descending lastIndex
      i = 0;
      while (i < this.children.size())
      {
        CommandMenuItem item = (CommandMenuItem)this.children.get(i);
        // Example: existing lastIndex 5, 3, 1 and new 4 stops at i = 1, giving 5, 4, 3, 1; a new 3
        // passes the existing 3 (strict >) and lands after it.
        if (child.lastIndex > item.lastIndex)
          break;
        i++;
      }
      if (i == this.children.size())
        this.children.add(child);
      else
        this.children.insert(i, child);
    }
    else
    {
      this.children.add(child);
    }
    this.laidOut = false;
  }

  public void clearChildren()
  {
    // Removes from the end so the indexes still to be removed stay valid.
    int n = this.children.size();
    while (n > 0)
    {
      this.children.remove(n - 1);
      n--;
    }
    this.selectedIndex = -1;
    this.selectedChild = null;
    this.firstVisible = 0;
    this.laidOut = false;
    this.expanded = false;
    // -1 keeps the next layout from restoring a position in the old list.
    this.savedIndex = -1;
    System.gc();
  }

  public boolean paintItem(int x, int y, int availWidth, Graphics graphics)
  {
    int contentY = y + this.topSpace;
    int startY = y;
    // anchorX and anchorY record where content starts; handleTap uses them to treat taps outside
    // the area as a dismiss.
    if (!this.laidOut)
    {
      this.anchorX = x;
      this.anchorY = contentY;
      layout(availWidth);
    }
    if (this.showBorder)
    {
      int color = graphics.getColor();
      graphics.setColor(16777215);
      graphics.drawRect(this.left, y, 150, this.prefHeight - 1);
      graphics.setColor(12368310);
      graphics.fillRect(this.left + 1, y + 1, 149, this.prefHeight - 2);
      graphics.setColor(color);
    }
    int cursorY = contentY;
    if ((this.children.size() == 0) && (this.showEmptyText))
    {
      graphics.setFont(ScreenCanvas.font);
      graphics.setColor(16777215);
      // Anchor 20 is Graphics.TOP | LEFT (16 | 4).
      graphics.drawString("无内容", (this.prefWidth - ScreenCanvas.font.stringWidth("无内容")) / 2, cursorY, 20);
    }
    int index = this.firstVisible;
    while (index < this.children.size())
    {
      UiComponent item = (UiComponent)this.children.get(index);
      // Offsets saved here let handleTap convert tap coordinates into each child's own space.
      item.offsetX = x;
      item.offsetY = cursorY;
      item.paintItem(x, cursorY, this.width, graphics);
      if ((item instanceof TextItem))
        cursorY += ((TextItem)item).prefHeight;
      else
        cursorY += item.prefHeight;
      this.lastVisible = index;
      if (index + 1 < this.children.size())
      {
        // stop once the next child would no longer fit in the visible area
        UiComponent next = (UiComponent)this.children.get(index + 1);
        // The bottom edge is measured from the parent's top when nested, else from this panel's
        // top. Example: top 20, viewHeight 200, cursorY 195, next child 30 tall gives 225 > 220,
        // so drawing stops. The first child drawn is never skipped, however tall.
        if (this.parent != null)
        {
          if ((index + 1 < this.children.size()) && (cursorY + next.prefHeight > this.parent.top + this.viewHeight))
            break;
        }
        else if ((index + 1 < this.children.size()) && (cursorY + next.prefHeight > this.top + this.viewHeight))
          break;
      }
      index++;
    }
    // The soft menu's focused entry is drawn after the children so it stays on top.
    if ((this.parent instanceof SoftMenu))
    {
      SoftMenu menu = (SoftMenu)this.parent;
      menu.drawEntry(SoftMenu.focusEntry, graphics);
    }
    // Mode 1 passes the bottom of the drawn content; mode 2 passes the count of lines shown, e.g.
    // firstVisible 4 and lastVisible 9 give 6.
    if (this.layoutMode == 1)
      this.scrollBar.setMetrics(this.screen.screenWidth, this.viewHeight, this.height, cursorY, -1, -1, this.selectedIndex, this.children.size(), this.layoutMode);
    else if (this.layoutMode == 2)
      this.scrollBar.setMetrics(this.screen.screenWidth, this.viewHeight, this.height, this.lastVisible, -1, this.lastVisible + 1 - this.firstVisible, this.selectedIndex, this.children.size(), this.layoutMode);
    // The bar is 7 px wide, 7 px in from the right edge of the screen.
    this.scrollBar.paintItem(this.screen.screenWidth - 10 + 3, startY, 7, graphics);
    return false;
  }

  public void layout(int availWidth)
  {
    // Mode 2 is chosen below only for a panel holding a single child that is not selectable.
    this.layoutMode = 1;
    int idx = 0;
    // Finds the first selectable child; idx ends equal to the size when none is.
    for (idx = 0; ; idx++)
    {
      if (idx >= this.children.size())
        break;
      if (((UiComponent)this.children.get(idx)).selectable)
      {
        this.selectedIndex = idx;
        break;
      }
    }
    // layoutMode becomes 2 for any single non-selectable child, but only a TextItem is split into
    // lines.
    if ((idx == this.children.size()) && (this.children.size() == 1))
    {
      // a single non-selectable text is split into one child per line and scrolled page-wise
      UiComponent item = (UiComponent)this.children.get(0);
      if (((item instanceof TextItem)) && (!item.selectable))
      {
        ((TextItem)item).layout(availWidth);
        String[] lines = ((TextItem)item).lines;
        CommandList newList = new CommandList();
        for (int n = 0; n < lines.length; n++)
        {
          TextItem line = new TextItem(lines[n]);
          line.selectable = false;
          line.alignment = ((TextItem)item).alignment;
          newList.add(line);
        }
        int maxW = 0;
        int sumH = 0;
        for (int j = 0; j < newList.size(); j++)
        {
          maxW = Math.max(((UiComponent)newList.get(j)).getPrefWidth(availWidth), maxW);
          sumH += ((UiComponent)newList.get(j)).prefHeight;
        }
        this.width = maxW;
        this.height = sumH;
        // When the lines are taller than the view, the text is wrapped again 10 px narrower for
        // the scroll bar; availWidth stays reduced for the measuring below.
        if (this.viewHeight < this.height)
        {
          availWidth -= 10;
          item.laidOut = false;
          ((TextItem)item).layout(availWidth);
          String[] narrowLines = ((TextItem)item).lines;
          newList = new CommandList();
          for (int n = 0; n < narrowLines.length; n += 1)
          {
            TextItem line = new TextItem(narrowLines[n]);
            line.selectable = false;
            line.alignment = ((TextItem)item).alignment;
            newList.add(line);
          }
        }
        // The original TextItem is dropped; only its line items remain as children.
        this.children = null;
        this.children = newList;
      }
      this.layoutMode = 2;
    }
    UiComponent[] items = (UiComponent[])this.children.toArray(new UiComponent[this.children.size()]);
    this.childArray = items;
    int maxW = 0;
    for (int j = 0; j < items.length; j++)
    {
      maxW = Math.max(items[j].getPrefWidth(availWidth), maxW);
    }
    this.width = availWidth;
    int sumH = 0;
    for (int j = 0; j < items.length; j++)
    {
      sumH += items[j].prefHeight;
    }
    this.height = sumH;
    // Only mode 1 narrows here, since mode 2 already narrowed while splitting. Example: availWidth
    // 240 gives children 230 px.
    if ((this.viewHeight < this.height) && (this.layoutMode == 1))
    {
      // leave room for the scroll bar
      int newWidth = availWidth - 10;
      for (int j = 0; j < items.length; j++)
      {
        // Cleared before measuring so each child is measured again at newWidth.
        items[j].laidOut = false;
        maxW = Math.max(items[j].getPrefWidth(newWidth), maxW);
      }
      this.width = newWidth;
      int sumH2 = 0;
      for (int j = 0; j < items.length; j++)
      {
        sumH2 += items[j].prefHeight;
      }
      this.height = sumH2;
    }
    if ((this.layoutMode == 1) && (items.length > 0))
    {
      // A position saved by focusChild or setSelection is restored only while expanded. Otherwise
      // the first selectable child (the first child when none is) gets focus.
      if ((this.savedIndex >= 0) && (this.expanded))
      {
        this.selectedIndex = this.savedIndex;
        this.selectedChild = ((UiComponent)this.children.get(this.selectedIndex));
        if (this.selectedChild != null)
          this.selectedChild.select();
      }
      else
      {
        this.selectedChild = ((UiComponent)this.children.get(idx < items.length ? idx : 0));
        if (this.selectedChild != null)
          this.selectedChild.select();
      }
    }
    int topPad = this.extraOffset + this.rowGap + this.padding + this.extraSpace;
    int botPad = this.topGap + this.bottomGap + this.topSpace + this.bottomSpace;
    // Content height plus the four gaps; e.g. height 300 with topGap 2, bottomGap 2, topSpace 4,
    // bottomSpace 4 gives 312.
    this.prefHeight = (this.height + botPad);
    // isOverScrollBar hit-tests against this height and scrollBarX from the last layout.
    this.savedViewHeight = this.viewHeight;
    this.scrollBarX = (this.prefWidth - 10);
    this.contentWidth = this.top;
    this.laidOut = true;
  }

  public boolean selectChild(int index)
  {
    // -1 clears focus without touching any child's selected state.
    if (index == -1)
    {
      this.selectedIndex = -1;
      this.selectedChild = null;
      return false;
    }
    if ((this.children == null) || (this.children.size() == 0))
      return false;
    UiComponent item = (UiComponent)this.children.get(index);
    if (!item.selectable)
      return false;
    // A child without commands of its own shows the panel's commands instead.
    if ((item.commands == null) && (this.commands != null) && (this.screen != null))
      this.screen.showItemCommands(this);
    // 6 means moving forward and 1 backward, the same codes handleAction uses; 0 when the panel is
    // not selected or nothing was focused.
    int mode = 0;
    if ((this.selected) && (this.selectedIndex != -1))
    {
      if (this.selectedIndex < index)
        mode = 6;
      else if (this.selectedIndex > index)
        mode = 1;
    }
    setSelection(index, item, mode);
    return true;
  }

  public void setSelection(int index, UiComponent item, int dir)
  {
    // Before layout an expanded panel only remembers the index; layout applies it.
    if ((this.expanded) && (!this.laidOut))
    {
      this.savedIndex = index;
      return;
    }
    // Re-selecting the already focused child does nothing and does not repaint.
    if ((index == this.selectedIndex) && (item.selected))
      return;
    int zero = 0;
    if (this.selectedChild != null)
    {
      UiComponent previous = this.selectedChild;
      int prevWidth = previous.prefWidth;
      int prevHeight = previous.prefHeight;
      previous.deselect();
      if (this.laidOut)
      {
        previous.getPrefWidth(this.width);
        int newHeight = previous.prefHeight;
      }
    }
    int itemWidth = item.prefWidth;
    int itemHeight = item.prefHeight;
    item.select();
    boolean focusDir = (dir == 6) || (dir == 5) || (dir == 0) && (index > this.selectedIndex);
    this.selectedChild = item;
    this.selectedIndex = index;
    if (this.laidOut)
    {
    }
    if (this.screen == null)
      System.out.println("screen is null");
    // Repaints the whole screen, not only the two children whose state changed.
    repaintRegion(0, 0, this.screen.getWidth(), this.screen.getHeight());
  }

  public UiComponent getChild(int index)
  {
    return (UiComponent)this.children.get(index);
  }

  public boolean handleAction(int key, int action)
  {
    if (this.children.size() == 0)
      return false;
    // The focused child may consume the key itself; only unconsumed actions 6 and 1 move focus
    // here.
    if ((this.selectedChild != null) && (this.selectedChild.handleAction(key, action)))
      return true;
    boolean moved = false;
    if (action == 6)
      moved = moveFocus(true);
    if (action == 1)
      moved = moveFocus(false);
    return moved;
  }

  public boolean isOverScrollBar(int x, int y)
  {
    System.out.println(this.top);
    // Example: scrollBarX 230 and savedViewHeight 200 accept x 231 to 239 and y -1 to 201, and
    // only while the bar is visible.
    if ((this.scrollBar.visible) && (x > this.scrollBarX) && (y > -2) && (x < this.scrollBarX + 10) && (y < this.savedViewHeight + 2))
      return true;
    return false;
  }

  public boolean handleTap(int x, int y)
  {
    // Tap y is moved into content coordinates by removing the scroll offset.
    int localY = y - this.scrollOffset;
    if ((this.selectedChild instanceof CommandMenuItem))
    {
      CommandMenuItem menu = (CommandMenuItem)this.selectedChild;
      if (menu.opened)
      {
        // With a popup open, every tap goes to the popup and then the soft keys collapse; the tap
        // is always consumed.
        if (menu.popup.handleTap(x, localY))
        {
        }
        this.screen.softKeys.collapse();
        return true;
      }
      // Example: anchorY 20 and height 200 treat localY 10 or 230, or any x left of anchorX, as
      // outside and collapse the menu.
      if (((localY < this.anchorY ? 1 : 0) | (localY > this.anchorY + this.height ? 1 : 0) | (x < this.anchorX ? 1 : 0)) != 0)
      {
        this.screen.softKeys.collapse();
        return true;
      }
    }
    UiComponent selectedItem = this.selectedChild;
    // The focused child sees the tap relative to its own offsets, so a child at offsetX 10 gets x
    // - 10.
    if ((selectedItem != null) && (selectedItem.handleTap(x - selectedItem.offsetX, localY - (selectedItem.offsetY - this.offsetY))))
      return true;
    if (!containsPoint(x, localY + this.scrollOffset))
    {
    }
    // The scroll offset is added back so the bar is tested in screen coordinates. Taps below the
    // thumb page forward, taps above it page back, and taps on the thumb are not consumed.
    if (isOverScrollBar(x, localY + this.scrollOffset))
    {
      if (localY > this.scrollBar.barOffset + this.scrollBar.barHeight)
        return handleAction(-100, 6);
      if (localY < this.scrollBar.barOffset)
        return handleAction(-100, 1);
      return false;
    }
    // Hit-tests from the first painted child; the focused child is skipped because it already had
    // the tap.
    UiComponent[] items = (UiComponent[])this.children.toArray(new UiComponent[this.children.size()]);
    int idx = this.firstVisible;
    while (idx < items.length)
    {
      UiComponent item = items[idx];
      int itemX = x - item.offsetX;
      int itemY = localY - (item.offsetY - this.offsetY);
      if ((idx != this.selectedIndex) && (item.isInside(itemX, itemY)))
      {
        // Focus moves first, so the child is already selected when it handles the tap.
        focusChild(item);
        item.handleTap(itemX, itemY);
        if ((this.selectedChild instanceof CommandMenuItem))
        {
          // After focusChild, selectedChild is item, so this cast matches the instanceof check above.
          if (((CommandMenuItem)item).expanded)
            return false;
          this.screen.softKeys.collapse();
          return true;
        }
        return true;
      }
      idx++;
    }
    return false;
  }

  public void focusChild(UiComponent child)
  {
    // Tapping the focused child again does not trigger update.
    if (this.selectedChild == child)
      return;
    if (this.selectedChild != null)
      this.selectedChild.deselect();
    child.select();
    this.selectedChild = child;
    this.selectedIndex = this.children.indexOf(child);
    // Setting savedIndex and expanded makes the next layout keep this child focused instead of
    // resetting to the first selectable one.
    this.savedIndex = this.selectedIndex;
    this.expanded = true;
    update();
  }

  private boolean moveFocus(boolean forward)
  {
    try
    {
      // Null until the first layout, so keys do nothing before the first paint.
      if (this.childArray == null)
        return false;
      if (this.layoutMode == 2)
      {
        // page-wise scrolling of split text lines
        if (forward)
        {
          int next = this.lastVisible + 1;
          if (next < this.childArray.length)
            this.firstVisible = next;
        }
        else
        {
          // Walks back from the line before the page, summing heights until a view is filled.
          // Example: viewHeight 100, 20 px lines, firstVisible 10 gives firstVisible 5. If the top
          // is reached first, firstVisible stays above lastVisible and resets to 0.
          int sum = 0;
          this.lastVisible = (this.firstVisible - 1);
          if (this.lastVisible >= 0)
          {
            int idx = this.lastVisible;
            while (idx >= 0)
            {
              sum += ((UiComponent)this.children.get(idx)).prefHeight;
              if (sum >= this.viewHeight)
              {
                this.firstVisible = idx;
                break;
              }
              idx--;
            }
            if (this.firstVisible > this.lastVisible)
              this.firstVisible = 0;
          }
          else
          {
            this.firstVisible = 0;
          }
        }
        update();
        return true;
      }
      int sel = this.selectedIndex;
      if (forward)
      {
        sel++;
        if (sel >= this.childArray.length)
        {
          // Wraps to the top only when loopable; otherwise the focus stays and the key is not
          // used. A non-selectable first child is skipped if the second child is selectable.
          if (this.loopable)
          {
            sel = 0;
            this.firstVisible = 0;
          }
          else
            return false;
          if (sel == 0)
          {
            UiComponent item = (UiComponent)this.children.get(0);
            if ((item != null) && (!item.selectable))
            {
              UiComponent second = (UiComponent)this.children.get(1);
              if ((second != null) && (second.selectable))
                sel++;
            }
          }
        }
        else if (sel > this.lastVisible)
        {
          // Shifts the window by as many rows as it takes to fit the target. Example: 20 px rows
          // showing 0 to 4, target 5 of 20 px shifts by one; a 50 px target sums 20, 40, 60 and
          // shifts by three.
          UiComponent target = (UiComponent)this.children.get(sel);
          int sum = 0;
          int count = 0;
          int idx = this.firstVisible;
          while (idx <= sel)
          {
            sum += ((UiComponent)this.children.get(idx)).prefHeight;
            count++;
            if (sum >= target.prefHeight)
            {
              this.firstVisible += count;
              this.lastVisible += count;
              break;
            }
            idx++;
          }
          if (this.lastVisible >= this.childArray.length)
            this.lastVisible = (this.childArray.length - 1);
        }
      }
      else
      {
        sel--;
        if (sel < 0)
        {
          if (this.loopable)
          {
            // Wrapping to the last child scrolls to the end. Example: usable height 100 and ten 30
            // px children sum 30, 60, 90, 120 at index 6, so children 7 to 9 are shown.
            sel = this.childArray.length - 1;
            int sum = 0;
            int idx = this.children.size() - 1;
            while (idx >= 0)
            {
              sum += ((UiComponent)this.children.get(idx)).prefHeight;
              if (sum > this.viewHeight - this.topGap - this.bottomGap)
              {
                this.firstVisible = (idx + 1);
                break;
              }
              idx--;
            }
          }
          else
            return false;
        }
        else if (sel < this.firstVisible)
        {
          // Only the last visible child's height is compared here, so the window moves up by one
          // row.
          UiComponent target = (UiComponent)this.children.get(sel);
          int sum = 0;
          int count = 0;
          int idx = this.lastVisible;
          while (idx >= sel)
          {
            sum += ((UiComponent)this.children.get(idx)).prefHeight;
            if (sum >= target.prefHeight)
            {
              this.firstVisible -= 1;
              this.lastVisible -= 1;
              break;
            }
            idx--;
          }
          if (this.firstVisible < 0)
            this.firstVisible = 0;
        }
        if (sel == 0)
        {
          // Landing on a non-selectable first child jumps to the last child when that one is
          // selectable.
          UiComponent item = (UiComponent)this.children.get(0);
          if ((item != null) && (!item.selectable))
          {
            UiComponent last = (UiComponent)this.children.get(this.children.size() - 1);
            if ((last != null) && (last.selectable))
              sel = this.children.size() - 1;
          }
        }
      }
      this.selectedIndex = sel;
      if (this.selectedChild != null)
        this.selectedChild.deselect();
      // Focus is taken from childArray, the snapshot of the last layout.
      this.selectedChild = this.childArray[this.selectedIndex];
      this.selectedChild.select();
      update();
      return true;
    }
    catch (Exception e)
    {
      // Any exception, such as an index past the end of children, still reports the key as
      // handled; fields set before the throw keep their new values.
      return true;
    }
  }

  public int getPrefHeight(int availWidth)
  {
    // Before layout the height is summed from the children's own preferred heights plus the same
    // four gaps layout adds; after layout the value layout stored is returned.
    if (!this.laidOut)
    {
      int total = 0;
      int idx = 0;
      for (idx = 0; ; idx++)
      {
        if (idx >= this.children.size())
          break;
        total += ((UiComponent)this.children.get(idx)).getPrefHeight(availWidth);
      }
      this.prefHeight = (total + this.topGap + this.bottomGap + this.topSpace + this.bottomSpace);
    }
    return this.prefHeight;
  }

  public void onHide()
  {
    // Forwarded to each child in list order; in mode 2 these are the line items, not the original
    // text.
    for (int idx = 0; idx < this.children.size(); idx++)
    {
      ((UiComponent)this.children.get(idx)).onHide();
    }
  }

  public void onShow()
  {
    for (int idx = 0; idx < this.children.size(); idx++)
    {
      ((UiComponent)this.children.get(idx)).onShow();
    }
  }
}
