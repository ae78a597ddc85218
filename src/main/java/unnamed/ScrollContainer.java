/*
 * Holds a vertical list of Widget children with one selected child, and scrolls by moving each
 * child's y value rather than by offsetting drawing. scrollOffset holds the total shift so far and
 * scrollDelta holds the latest step, which applyScroll subtracts from every child. Key navigation
 * first lets the selected child scroll internally, then changes the selection or shifts the view.
 * Steps are capped at the container height, a TextItem's maxScroll or AppConfig.imageScrollStep.
 * Touch input runs through pointerPressed, which hit-tests children, and scrollBy, which drags the
 * view. Adding, inserting, removing and painting all synchronize on the items vector.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollContainer extends Widget
{
    /**
     * Children in display order. selectedIndex indexes into this vector.
     */
    protected  Vector items=new Vector();
    /**
     * Lowest bottom edge (y+height) among the added children. clear and setY reset it to the
     * container's own y, and canScroll measures from there.
     */
    protected int contentHeight;
    private int selectedIndex;
    
    /**
     * Last shift applied by applyScroll. A positive value moves children up and a negative value
     * moves them down.
     */
    protected int scrollDelta;
    protected int scrollOffset;
	
	protected boolean clipEnabled;	
	private boolean highlighted;
	private boolean drawBorder;
	/**
	 * Starts true and is set true by every paint. scrollBy and pointerPressed act only while it is
	 * true.
	 */
	protected boolean dirty=true;
	private int borderColor;
	protected int bgColor=ThemeColors.getInstance().colorBackground;
	/**
	 * Child hit by the latest pointerPressed. handleClick forwards to it.
	 */
	private Widget touchTarget;

    
    public ScrollContainer(int w,int h)
    {
        this(w,h,true);     
    }
    public ScrollContainer(int width,int height,boolean shouldClip)
    {
        super.width=width;
        super.height=height;
        clipEnabled=shouldClip;
        
    }
    
    
    // Moves the selection down, scrolling as needed; returns true when it cannot move further.
	public final boolean scrollDown()
	{
	   int tempHeight;
      // The loop repeats only when the newly selected child is invisible, so hidden children are
      // passed over.
      while(true)
	  {

      if(items.size()==0)
        return true;
        
        // The selected child gets the first chance to use the key, for example by scrolling its
        // own text. A false result means it moved, so the container stops there.
        if(!((Widget)items.elementAt(((selectedIndex)))).scrollDown())
        	return false;
        // When the selected child's bottom lies below the container, the view scrolls by that
        // overhang and the selection stays put. Example: with height 200 and an overhang of 50,
        // the step is 50, then it is capped by TextItem.maxScroll or imageScrollStep.
        if(((Widget)items.elementAt(((selectedIndex)))).y+((Widget)items.elementAt(((selectedIndex)))).getHeight()>y+super.height)
        {scrollDelta=(((Widget)items.elementAt(((selectedIndex)))).y+((Widget)items.elementAt(((selectedIndex)))).getHeight()-(y+super.height));        
         if(scrollDelta>super.height)scrollDelta=super.height;
      if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
      	      if(scrollDelta>((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	 scrollDelta=((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
        	 
      }else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){      	
        	      if(scrollDelta>AppConfig.imageScrollStep)
        	 scrollDelta=AppConfig.imageScrollStep;
        	 
      }        	 
         
         scrollOffset+=scrollDelta;
         applyScroll();
         
         return false;
        
      }else if(selectedIndex==items.size()-1&&((Widget)items.elementAt(((selectedIndex)))).y+((Widget)items.elementAt(((selectedIndex)))).getHeight()>y+super.height)
        {scrollDelta=(((Widget)items.elementAt(((selectedIndex)))).y+((Widget)items.elementAt(((selectedIndex)))).getHeight()-(y+super.height));        
         if(scrollDelta>super.height)scrollDelta=super.height;
      if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
      	      if(scrollDelta>((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	 scrollDelta=((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
        	 
      }else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){      	
        	      if(scrollDelta>AppConfig.imageScrollStep)
        	 scrollDelta=AppConfig.imageScrollStep;
        	 
      }        	 
         
         scrollOffset+=scrollDelta;
         applyScroll();
            
         return false;
                	
      }
       
      // tempHeight records how much the child shrinks when deactivated, so the positions checked
      // below can be corrected for that change before any scroll is applied.
      tempHeight=((Widget)items.elementAt(((selectedIndex)))).getHeight();
      ((Widget)items.elementAt(((selectedIndex)))).deactivate();
       
      tempHeight-=((Widget)items.elementAt(((selectedIndex)))).getHeight();
      
      // At the last of several children nothing further can be selected, so true is returned. A
      // lone child is activated again and false is returned.
      if(selectedIndex==items.size()-1&&items.size()!=1)
        return true;
      else
      {
        if(items.size()==1)
        {((Widget)items.elementAt(((selectedIndex)))).activate();    
           return false;
                             
        }else
        ++selectedIndex;
         
         Widget  tempItem=(Widget)items.elementAt(((selectedIndex)));

        if(tempItem.visible){
        	tempItem.scrollToEdge((byte)1);
            int calHeight=0;
            // calHeight is the next child's height plus the gap before it plus the shrink, which
            // makes the view scroll far enough to reveal one more child.
            if(selectedIndex<items.size()-1)
            calHeight=((Widget)items.elementAt(((selectedIndex+1)))).getHeight()+((Widget)items.elementAt(((selectedIndex+1)))).y-tempItem.y-tempItem.getHeight()+tempHeight;
            
           // Example: y=0, height=200, child at y 180 with height 40, no shrink, and calHeight 40.
           // Then 220 > 160, so the step is 220-200+40 = 60. The step may not lift the child's top
           // above the container's top.
           if(tempItem.y+tempItem.getHeight()-tempHeight>y+super.height-calHeight)
          {scrollDelta=(tempItem.y+tempItem.getHeight()-tempHeight-(y+super.height)+calHeight);   
           
          if(scrollDelta>super.height)scrollDelta=super.height;
          if((tempItem.y-scrollDelta)<y){
          	
          	scrollDelta=tempItem.y-y;
          	
          }
          if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
      	     if(scrollDelta>((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	 scrollDelta=((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
        	 
          }else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){
        	  
        	      if(scrollDelta>AppConfig.imageScrollStep)
        	 scrollDelta=AppConfig.imageScrollStep;
        	 
          }        	 
         
        scrollOffset+=scrollDelta;  
            
           applyScroll();
             
          } else if(tempItem.y<0){
          	
          	scrollDelta=tempItem.getHeight()-tempHeight;
          	if(scrollDelta>super.height)scrollDelta=super.height;
          	   	 if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
      	           if(scrollDelta>((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	 scrollDelta=((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
        	 
          }else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){
        	  
        	      if(scrollDelta>AppConfig.imageScrollStep)
        	 scrollDelta=AppConfig.imageScrollStep;
        	 
          }        	 
         
          	scrollOffset+=scrollDelta;
          	
                      applyScroll();
          	
          } 
             
          
          // When the last child ends above the view's bottom while the view is scrolled, the
          // negative delta moves content back down. Example: a bottom 30 short of the edge gives a
          // delta of -30.
          if(selectedIndex==items.size()-1&&tempItem.y+tempItem.getHeight()-tempHeight<y+super.height&&scrollOffset>0)
             
          {

        	  scrollDelta=(tempItem.y+tempItem.getHeight()-tempHeight-(y+super.height));
      	       scrollOffset+=scrollDelta;
      	       applyScroll();
      	       
          }   
        
    return false;
          
        } 
	    
	  }
	    
	}


	}

    // Moves the selection up, scrolling as needed; returns true when it cannot move further.
    public final boolean scrollUp()
	{
      int tempHeight;
	  // Mirrors scrollDown with negative deltas and negated caps. The loop repeats when the newly
	  // selected child is invisible.
	  while(true)
	  {
     if(items.size()==0)
        return true;
       if(!((Widget)items.elementAt(((selectedIndex)))).scrollUp())
        	return false;
        
     // When the selected child's top is above the container, the view scrolls up by that distance,
     // limited by maxScroll or imageScrollStep, and the selection stays put.
     if(((Widget)items.elementAt(((selectedIndex)))).y<y)
     {
      scrollDelta=((Widget)items.elementAt(((selectedIndex)))).y-y;
      if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
      	   if(scrollDelta<0-((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	 scrollDelta=0-((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
      }  else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){      	
        	      if(scrollDelta<0-AppConfig.imageScrollStep)
        	 scrollDelta=0-AppConfig.imageScrollStep;
        	 
      }            	 
         scrollOffset+=scrollDelta;
         applyScroll();
         return false;
        
      }else if(selectedIndex==0&&((Widget)items.elementAt(((selectedIndex)))).y<y)
      {
      scrollDelta=((Widget)items.elementAt(((selectedIndex)))).y-y;
      scrollOffset+=scrollDelta;
      applyScroll();
      return false;
            	
      }
       
      tempHeight=((Widget)items.elementAt(((selectedIndex)))).getHeight();
      ((Widget)items.elementAt(((selectedIndex)))).deactivate();
       
      tempHeight-=((Widget)items.elementAt(((selectedIndex)))).getHeight();
      
      if(selectedIndex==0)
      {
        
        return true;
      }else
      {
        --selectedIndex;
        
        Widget tempItem=(Widget)items.elementAt(((selectedIndex)));
        if(tempItem.visible){
        	tempItem.scrollToEdge((byte)0);
            int calHeight=0;  
            
            // calHeight is the distance from the previous child's top to this child's top, minus
            // the shrink, so the previous child also comes into view.
            if(selectedIndex>0)

             calHeight=tempItem.y-((Widget)items.elementAt(((selectedIndex-1)))).y-tempHeight;

            if(tempItem.y<y+calHeight)
            {  scrollDelta=(tempItem.y-y-calHeight);   
            
              if(scrollDelta<0-super.height)scrollDelta=0-super.height;
              if(items.elementAt(((selectedIndex))) instanceof TextItem){      	
      	
	            if(scrollDelta<0-((TextItem)items.elementAt(((selectedIndex)))).maxScroll)
        	
        	     scrollDelta=0-((TextItem)items.elementAt(((selectedIndex)))).maxScroll;
               }  else if(items.elementAt(((selectedIndex)))  instanceof ImageItem){      	
        	      if(scrollDelta<0-AppConfig.imageScrollStep)
        	          scrollDelta=0-AppConfig.imageScrollStep;
        	 
               }            	 
               
          scrollOffset+=scrollDelta;
             applyScroll();
             
            } 
          
             return false;
          
        }else if(selectedIndex==0)
        {
        	((Widget)items.elementAt(selectedIndex+1)).scrollToEdge((byte)1);
        	
        }
        
      }
      
    }
	    
	}
    
    /**
     * Forwards to the selected child. The list must not be empty.
     */
    public final void moveLeft()
	{
       ((Widget)items.elementAt(selectedIndex)).moveLeft();	

	}


     public final void moveRight()
	{
       ((Widget)items.elementAt(selectedIndex)).moveRight();	

	}
    
    /**
     * An empty container is left untouched. Otherwise both the container and its selected child
     * are deactivated.
     */
    public final void deactivate()
    {
    	if(items.size()==0)
    		return;
    	super.deactivate();
         
       if(selectedIndex>=0)
      ((Widget)items.elementAt(selectedIndex)).deactivate();    
    }
    

/**
 * Activates the container first, then passes focus to the selected child.
 */
public final void startFocus()
    {if(items.size()==0)
    		return;
       activate();
    ((Widget)items.elementAt(selectedIndex)).startFocus();     
        
    }
    
    
 /**
  * where 0 selects the last child and brings its bottom into view. Any other value selects the
  * first child and returns scrollOffset to 0. An invisible edge child hands over to scrollUp or
  * scrollDown to find a visible neighbour.
  */
 public final void scrollToEdge(byte where)
 {if(items.size()==0)
    		return;
     this.activate();
     if(items.size()>0)  
 {
  if(where==0)
  {
  	        selectedIndex=items.size()-1;
  	         Widget tempItem=(Widget)items.elementAt(((selectedIndex)));

        if(tempItem.visible){
        	tempItem.scrollToEdge((byte)0);
           
           // When the last child overhangs the bottom, scrollOffset is assigned the overhang
           // rather than increased by it.
           if(tempItem.y+tempItem.getHeight()>y+super.height)
          {scrollDelta=(tempItem.y+tempItem.getHeight()-(y+super.height));      
           scrollOffset=scrollDelta;
          
          applyScroll();
                    
          } else if(tempItem.y<=0){
          	    // When the last child's top is at or above 0, scrollOffset becomes the summed
          	    // child heights minus the container height, and no child is moved.
          	    int totalHeight=0;
          	     for(int i=0;i<items.size();i++)
          	     {
          	     	
          	     	totalHeight+=((Widget)items.elementAt(((i)))).getHeight();
          	     }
          	
          	    scrollOffset=totalHeight-super.height;
          	    
          } else if(tempItem.y+tempItem.getHeight()<y+super.height&&scrollOffset>0){
          	scrollDelta=(tempItem.y+tempItem.getHeight()-(y+super.height));      
          	scrollOffset+=scrollDelta;
          
          applyScroll();
          	
          }
                
        }else  scrollUp();	
  
  }else
  {
       selectedIndex=0;
       Widget tempItem=(Widget)items.elementAt(((selectedIndex)));
       tempItem.scrollToEdge((byte)1);
       if(tempItem.visible){
       	  // A first child above the container is moved down by its distance to the top (a negative
       	  // scrollDelta), and scrollOffset is set back to 0.
       	  if(tempItem.y!=0&&tempItem.y<y){
       	  	 scrollDelta=tempItem.y-y;
      
         scrollOffset=0;
         applyScroll();
         
       	  }  
       	
       }else  scrollDown();
              
  }     	
 
 }    
     
}
    

    /**
     * Moves every child up by scrollDelta. Callers set scrollDelta, and usually scrollOffset,
     * before calling this.
     */
    private void applyScroll()
	{
	
     for(int i=0;i<items.size();i++)
     {
     	
       Widget lineItem=(Widget)items.elementAt(i);
       lineItem.setY(lineItem.y-scrollDelta);
                
     }
    
	}

    /**
     * contentHeight only grows, to the largest y+height among the children added, so each child
     * should already have its position when it is added.
     */
    public void addItem(Widget item)
    {
      
      synchronized (items)
      {
        items.addElement(item);

        if(item.y+item.height>contentHeight)
        {
            contentHeight=item.y+item.height;
        }

      }
        
    }

    public final void insertItem(Widget item,int index)
    {
        synchronized (items)
        {
            items.insertElementAt(item,index);
            if(item.y+item.height>contentHeight)
            {
                contentHeight=item.y+item.height;
            }            
        }
    }
    /**
     * Later children are not moved and contentHeight is not changed. The selection is clamped to
     * the new last index, which is -1 when the list becomes empty.
     */
    public final void removeItemAt(int index)
    {
      synchronized(items)
      {
        items.removeElementAt(index);
         if(this.selectedIndex>=items.size())
         {this.selectedIndex=items.size()-1;
         	
         }
	  }
        
    }
    
    /**
     * Later children move up by the removed child's height so the list stays packed. contentHeight
     * and the selection are not changed.
     */
    public final void removeItem(Widget item)
    {
        synchronized (items)
        {
            int gap=item.getHeight();
            for(int index=items.indexOf(item)+1;index<items.size();index++)
            {
            	
                ((Widget)items.elementAt(index)).setY(((Widget)items.elementAt(index)).getY()-gap);
            }
            items.removeElement(item);            
        }
        
    }
    
    /**
     * Resets the selection and scrolling, and sets contentHeight back to the container's top,
     * which is the empty baseline for canScroll.
     */
    public final void clear()
    {
        scrollDelta=0;
        scrollOffset=0;
        selectedIndex=0;
        contentHeight=y;
        items.removeAllElements();
        
    }
    /**
     * Children are not moved, and contentHeight restarts at the new top, so children already added
     * no longer count toward it.
     */
    public final void setY(int y)
    {
        this.y=y;
        contentHeight=y;
    }
    /**
     * Forwards only while selectedIndex is below the item count.
     */
    public final void onFire()
    {
       if(selectedIndex<items.size())
        ((Widget)items.elementAt(selectedIndex)).onFire();
        
    }    
    /**
     * Fills the area with bgColor, then paints each child at its own coordinates, since scrolling
     * lives entirely in the children's y values. Width and height are adjusted by how far x,y
     * differ from the container's position.
     */
    public void paint(Graphics g,int x,int y)
    {
        if(clipEnabled){
            g.setClip(x,y,super.width + this.x - x,super.height + this.y - y);
        }   
          g.setColor(bgColor);
          
          g.fillRect(x,y,super.width + this.x - x,super.height + this.y - y);
        
        synchronized (items)
        {
            for(int i=0;i<items.size();i++)
            {
               if(clipEnabled)  
                g.setClip(x,y,super.width+this.x-x,super.height + this.y - y);
                Widget lineItem=(Widget)items.elementAt(i);
                // stop drawing when the container itself lies off screen
                if(this.x<0||this.x>AppConfig.screenWidth||

                		this.y<0||this.y>AppConfig.screenHeight)
                	break;
                lineItem.paint(g,lineItem.x,lineItem.y);
            }        
        }
        
        // A tiled overlay is drawn over the children while the container is highlighted or while
        // the canvas reports a connection in progress.
        if(this.highlighted||WeiboMIDlet.instance.canvas.connecting)
        {
            if(clipEnabled)
            g.setClip(x,y,super.width+this.x-x,super.height + this.y - y);
            ScreenPainter.tileBackground(g,this.x,this.y,super.width,super.height);
        }
        
        
        if(drawBorder)
        {
          g.setColor(borderColor);
          g.drawRect(x,y,super.width+this.x-x-1,super.height+this.y-y-1);        	
        	
        }
                
       dirty=true; 
    }
    
    
    /**
     * Example: y=20, contentHeight=420 and height=300 give 400 > 300, so the content can scroll.
     */
    private boolean canScroll()
    {
        if(this.contentHeight-this.y>super.height)
        {
            return true;
        }
        return false;
    }
    
    public final Widget getCurrentItem()
    {
        return ((Widget)items.elementAt(selectedIndex));
    }
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }
    /**
     * Stores the index without activating the child or scrolling.
     */
    public final int setSelectedIndex(int index)
    {
        this.selectedIndex=index;
      return index;  
    }
    
    /**
     * Deactivates the old selection and records its shrink in itemHeight. The view then scrolls
     * until the new child is visible: up by how far its top is above the container, floored at
     * offset 0, or down by its corrected overhang, capped so the view stays within contentHeight.
     * Finally, a last child that ends above the bottom while the view is scrolled is pulled back
     * down.
     */
    public final void selectItem(int index)
    {
        int itemHeight=0;
        if(this.selectedIndex>=0&&this.selectedIndex<this.items.size())
       {
        itemHeight=((Widget)items.elementAt(this.selectedIndex)).getHeight(); 
        ((Widget)items.elementAt(this.selectedIndex)).deactivate();
         itemHeight-=((Widget)items.elementAt(this.selectedIndex)).getHeight();
       }
        
         this.selectedIndex=index;
        Widget tempItem=((Widget)items.elementAt(this.selectedIndex));
        
        tempItem.scrollToEdge((byte)1);
        if(tempItem.y<this.y)
        {
             int offset=this.scrollOffset;
         
            this.scrollOffset-=this.y-tempItem.y;
            if(scrollOffset<0)
                this.scrollOffset=0;
            this.scrollDelta=this.scrollOffset-offset;
             this.applyScroll();
        }else if(tempItem.y+tempItem.height-itemHeight>this.y+super.height)
        {
            int offset=this.scrollOffset;
            this.scrollOffset+=tempItem.y+tempItem.height-itemHeight-(this.y+super.height);
            if(this.scrollOffset+super.height>this.contentHeight)
                this.scrollOffset=this.contentHeight-super.height;
            this.scrollDelta=this.scrollOffset-offset;
            this.applyScroll();
        }
        
        int lastIndex=items.size()-1;
        
        Widget lastItem=(Widget)items.elementAt(((lastIndex)));
        
        if(lastItem.y+lastItem.getHeight()<this.y+super.height&&this.scrollOffset>0)
            
        {
        	
        	scrollDelta=lastItem.y+lastItem.getHeight()-(this.y+super.height)-itemHeight;
        	    scrollOffset+=scrollDelta;
        	    applyScroll();
        	    
        }
        
    }
    
    /**
     * Example: y=20, contentHeight=420 and height=300 put the offset at 100. The selection then
     * moves to the lowest child that fits entirely inside the view.
     */
    public final void scrollToBottom()
    {
        if(canScroll())
        {
            if(selectedIndex>=0){
               ((Widget)items.elementAt(this.selectedIndex)).deactivate(); 
            }
            
            int oldOffset=this.scrollOffset;
            this.scrollOffset=this.contentHeight-super.height-this.y;
            this.scrollDelta=this.scrollOffset-oldOffset;
            this.applyScroll();
            
            for(int i=items.size()-1;i>=0;i--)
            {
                
                Widget lineItem=(Widget)items.elementAt(i);
                if(lineItem.y+lineItem.getHeight()<=this.y+super.height)
                {
                    
                    this.selectedIndex=i;
                    lineItem.scrollToEdge((byte)0);
                    
                    break;
                }
            }
            
        }
    }
    /**
     * Acts only when the view is scrolled. It returns the offset to 0 and selects the first child
     * whose top is at or below the container's top.
     */
    public final void scrollToTop()
    {
        if(canScroll()&&this.scrollOffset>0)
        {
            if(this.selectedIndex>=0)
                ((Widget)items.elementAt(this.selectedIndex)).deactivate(); 
            
            int startOfs=this.scrollOffset;
            this.scrollOffset=0;
            this.scrollDelta=this.scrollOffset-startOfs;
            this.applyScroll();
            for(int i=0;i<items.size();i++)
            {
                
                Widget lineItem=(Widget)items.elementAt(i);
                if(lineItem.y>=this.y)
                {
                    
                    this.selectedIndex=i;
                    lineItem.scrollToEdge((byte)1);
                    
                    break;
                }
            }    
            
        }
    }
    
    
/**
 * deltaY is a drag distance, and a positive value lowers scrollOffset. The offset is clamped to
 * the range 0 to contentHeight-y-height. Example: offset 50 with deltaY 80 gives -30, which is
 * clamped to 0, so the delta is -50. A synthetic press just inside the top or bottom edge then
 * selects the child found there.
 */
public final void scrollBy(int deltaY)
{
   if(dirty)
   {
         
       if(canScroll())
       {
       int startOfs=this.scrollOffset;
       this.scrollOffset-=deltaY;
       if(this.scrollOffset<0)
       {
           this.scrollOffset=0;
       }else if(this.scrollOffset+super.height>(this.contentHeight-this.y))
       {
           this.scrollOffset=this.contentHeight-this.y-super.height;
       }
        this.scrollDelta=this.scrollOffset-startOfs;        
        this.applyScroll();  
        if(deltaY>0)          
        this.pointerPressed(x+super.width/2,y+1);
        else
         this.pointerPressed(x+super.width/2,y+super.height-1);
        }
    }
 
}  

    
public final int size()
{
    return items.size();
}

/**
 * Returns the raw element for callers to cast. Vector.elementAt throws for an out-of-range index.
 */
public final Object getItem(int index)
{
	return items.elementAt(index);
	
}

public final void setHighlighted(boolean is)
{
	highlighted=is;
	
}
/**
 * Returns false when no child has been hit since the last press.
 */
public final boolean handleClick(int mx, int my) {
	if(touchTarget!=null){
		return touchTarget.handleClick(mx, my);
		
	}
	
	return false;
}

/**
 * Only the first child whose bounds strictly contain the point receives the touch. Points on an
 * edge miss.
 */
public final void dispatchTouch(int mx,int my)
{
    for(int i=0;i<items.size();i++)
    {
        Widget lineItem=(Widget)items.elementAt(i);
        if((lineItem.x<mx)&&(lineItem.y<my)&&(lineItem.x+lineItem.width>mx)&&(lineItem.y+lineItem.height>my))
        {

            lineItem.dispatchTouch(mx,my);
           
            break;
        }
    }    
    
}


/**
 * Every child is deactivated, and the last visible active one is remembered. Each child containing
 * the point receives the press and is activated, selected and made touchTarget, so with
 * overlapping bounds the last hit wins.
 */
public final void pointerPressed(int mx,int my)
{
  touchTarget=null;
  if(dirty){
    int activeIndex=-1;  
    int touchIndex=-1;

    for(int i=0;i<items.size();i++)
    {
   
        Widget lineItem=(Widget)items.elementAt(i);
        if(lineItem.visible&&lineItem.isActive()){
            activeIndex=i;
        }    
        lineItem.deactivate();
        if(lineItem.x<mx&&lineItem.y<my&&lineItem.x+lineItem.width>mx&&lineItem.y+lineItem.height>my)
        {
            touchIndex=i;
            lineItem.pointerPressed(mx,my);
            
            lineItem.activate();
            this.selectedIndex=i;
            touchTarget=lineItem;
        } 
        
    }
    // keep the previous item active when the touch did not land on a visible item
    if((touchIndex==-1||!((Widget)items.elementAt(touchIndex)).visible)&&activeIndex>=0)
    ((Widget)items.elementAt(activeIndex)).activate();
    
  } 
}

/**
 * Setting a colour also turns on border drawing in paint.
 */
public final void setBorderColor(int color)
{
	borderColor=color;
	drawBorder=true;
	
}
public final void setBgColor(int color)
{
	bgColor=color;
	
}
/**
 * Unlike removeItemAt, this moves later children up by the removed height and reduces
 * contentHeight by it. When the removed index is at or before a selection above 0, the selection
 * steps back one and scrollOffset drops by that height. Example: removing index 2 with height 30
 * while index 5 is selected leaves index 4 selected and the offset 30 lower.
 */
public final void removeItemAtIndex(int index)
{
	
	synchronized(items)
	{
   Widget removedItem=(Widget)items.elementAt(index);
   
   for(int i=index+1;i<items.size();i++)
   {
   	  Widget laterItem=(Widget)items.elementAt(i);
   	  laterItem.setY(laterItem.getY()-removedItem.getHeight());
   	
   }
    
   contentHeight-=removedItem.getHeight();
   
   
   if(index<=selectedIndex&&selectedIndex>0)
   {
   	this.scrollOffset-=removedItem.getHeight();
   	selectedIndex-=1;
   	
   }
	    
    items.removeElementAt(index);
   }
	
}

// Called before new items are inserted at the top: drops the selection and scroll position.
public final void beginAppend()
{
	if(selectedIndex>=0&&selectedIndex<items.size())
		((Widget)items.elementAt(selectedIndex)).deactivate();
	// Children keep their current y values. Only the selection and scroll bookkeeping are reset.
	selectedIndex=0;
	scrollDelta=0;
	scrollOffset=0;
}

/**
 * An out-of-range index is ignored. The new child is activated without any scrolling.
 */
public final void select(int index)
{
	if(index<0||index>=items.size())
		return;
	if(selectedIndex>=0&&selectedIndex<items.size())
		((Widget)items.elementAt(selectedIndex)).deactivate();
	selectedIndex=index;
	((Widget)items.elementAt(index)).activate();
}
}
