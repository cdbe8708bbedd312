package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the widgets a screen holds as children (SceneLayer, TextPanel, HudOverlay). The screen
 * paints and ticks its enabled children; visible ones also take input.
 */
public abstract class BaseScreen
{
  public static GameBase display;
  public static int frameDelta;

  protected boolean enabled = true;
  protected boolean visible;
  protected boolean focused;
  protected int panelIndex;

  public void setEnabled(boolean e)
  {
    enabled = e;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setVisible(boolean v)
  {
    visible = v;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setFocused(boolean f)
  {
    focused = f;
  }

  public boolean isFocused()
  {
    return focused;
  }

  public void setPanelIndex(int i)
  {
    panelIndex = i;
  }

  public int getPanelIndex()
  {
    return panelIndex;
  }

  public abstract void update();

  public abstract void onShow();

  public abstract void onHide();

  public abstract void paint(Graphics g);
}
