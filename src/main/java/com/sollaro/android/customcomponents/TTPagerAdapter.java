/*
 * Holds a list of already-built views and serves them to a ViewPager, adding a view to the
 * container when the pager asks for its position and removing it when destroyed. Pages are
 * appended or inserted through addPage and setPage, which notify the pager. Removal and clearing
 * instead detach and reattach the adapter on the given ViewPager, so the pager rebuilds from the
 * changed list. Page titles come from pages that implement IPagerChild.
 */
package com.sollaro.android.customcomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;

public class TTPagerAdapter extends PagerAdapter
{
  protected final ArrayList<View> pages = new ArrayList<View>();

  public TTPagerAdapter()
  {
    super();
  }

  @Override
  public int getCount()
  {
    return pages.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    container.addView(pages.get(position));

    // The view itself is returned as the key object, and isViewFromObject matches it by identity.
    return pages.get(position);
  }

  @Override
  public int getItemPosition(Object object)
  {
    int index = pages.indexOf(object);
    // A view no longer in the list reports POSITION_NONE, so the pager drops it after
    // notifyDataSetChanged; a view still in the list reports its current index, so it can move.
    if (index == -1)
      return POSITION_NONE;

    return index;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    try
    {
      container.removeView(pages.get(position));
    }
    catch (Exception ex)
    {
      TTHandledException.action(getClass().getName() + " destroyItem " + " ", ex);
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  public void addPage(View page)
  {
    pages.add(page);
    notifyDataSetChanged();
  }

  public void setPage(View page, int atIndex)
  {
    // An index inside the list inserts before the page already there; any other index, including
    // the list size itself, appends.
    if( atIndex >= 0 && atIndex < pages.size() )
      pages.add(atIndex, page);
    else
      pages.add(page);
      
    notifyDataSetChanged();
  }
  
  public int indexOf( View page )
  {
    return this.pages.indexOf( page );
  }
  
  public void removePage(ViewPager viewPager, View page)
  {
    try
    {
      // Detaching first makes the pager discard its current items, so reattaching rebuilds every
      // page from the shortened list.
      viewPager.setAdapter(null);
      pages.remove(page);
      viewPager.setAdapter(this);
    }
    catch (Exception ex)
    {
      TTHandledException.action(getClass().getName() + " removePage " + " ", ex);
    }
  }

  public void clear(ViewPager viewPager)
  {
    viewPager.setAdapter(null);
    pages.clear();
    viewPager.setAdapter(this);
  }
  
  public Object getPage (int pageIndex)
  {
    if (pageIndex < 0 || pageIndex >= this.pages.size ())
      return null;
    
    return this.pages.get(pageIndex);
  }
  
  public ArrayList<View> getPages()
  {
    return pages;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    CharSequence result = "";

    try
    {
      // A page that does not implement IPagerChild fails the cast; the exception is logged and the
      // empty title is returned.
      result = ((IPagerChild)pages.get(position)).getPagerControlName();
    }
    catch (Exception ex)
    {
      TTHandledException.action(getClass().getName() + " getPageTitle " + " ", ex);
    }

    return result;
  }
}
