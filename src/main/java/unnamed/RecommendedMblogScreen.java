/*
 * Shows a page of recommended microblog posts from a HotMblogListLoader: a title label on top and
 * a scrolling list of post bodies beneath it, with optional previous-page and next-page buttons
 * around the posts. Key presses, option-menu choices and list selections either ask the loader for
 * a page or pass navigation to the host canvas. onLayout builds the list from loader.mblogs. Mode
 * 0 rebuilds it from scratch, and mode 1 rewrites the text of existing rows in place. The page can
 * also read a phone number and send an invitation to it by SMS.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class RecommendedMblogScreen extends BasePage implements ItemSelectionListener,TextCallback{
private String[] menuLabels={"打开","刷新","发表微博","切换用户","推荐好友"};
private HotMblogListLoader loader;

public RecommendedMblogScreen(MainCanvas canvas,HotMblogListLoader loader)
{
	super(canvas);

    
	// flags is set before initView runs and is later passed on in each ItemData this page creates.
	super.flags=84;
    this.loader=loader;        
	initView();
}


 
public final void handleKey(int keyCode)
{
     // The switch uses the value that ScreenPainter maps the raw key code to. Any value not
     // handled here goes to BasePage.handleKey.
     byte key=ScreenPainter.mapKeyCode(keyCode);
     
     switch (key)
     {
     case 6:
       host.openPage(MainMenuScreen.indexOfTab("首页"));

       break;  
     case 8:
      host.navigateTo(new ItemData(flags,51));


      break;
     case 9:

      host.showSearchOverlay();

      break;
     case 13:
      // A refresh requests page 0 and then sets startPage to 1. onLayout only adds a previous-page
      // button when startPage is above 1, so a refreshed list never shows one.
      loader.requestPage(0);
      loader.startPage=1;
      break;
    
     default:
         super.handleKey(keyCode);     
     }  
}

public final void onMenuItemChosen(int selected)
{

	 // selected is the menuLabels index that showOptionsMenu gave each OptionMenuItem, so these
	 // cases follow that array's order even when entry 0 was left out.
	 switch(selected){

     case 1:
       loader.requestPage(0);
       loader.startPage=1;

       break;
     case 0:
    	 overlay.onFire();
    	 break;
     case 2:
       host.navigateTo(new ItemData(flags,51));
       break;
     case 3:
       host.navigateTo(new ItemData(flags,71));
       break;
     case 4:
       // The typed number comes back through onInputDone on this page.
       new TextInputScreen("手机号:","",17,3,this,1);
       
       break;
  
      default:;

     }
     dismissMenu();
     // After a refresh the menu is emptied so that showOptionsMenu rebuilds it. Entry 0 then
     // appears or disappears to match the new post list.
     if(selected==1){

       this.softMenu.items.removeAllElements();
     }



}


private void initView()
{ 
	   LabelItem title=new LabelItem("推荐微博");
	   title.setX(0);
	   title.setY(0);
	   title.setWidth(AppConfig.screenWidth);
	   container.addItem(title);
	
		// The list fills the space between the title and the soft-key bar, and it is placed
		// directly under the title.
		super.overlay=new ItemListView(AppConfig.screenWidth,AppConfig.screenHeight-

				  AppConfig.softKeyBarHeight-title.getHeight());	 

		   overlay.setY(title.getHeight());
		   container.addItem(overlay);

                    softMenu.setRightLabel("返回");

		 // While MainCanvas.paused is set, building the view clears the flag and requests the
		 // first page.
		 if(MainCanvas.paused)
		 {
			 MainCanvas.paused=false;
			  loader.requestPage(0);
			  loader.startPage=1;

			  
		 }
		 
		    onLayout(0);    
   
}

/**
 * Mode 1 rewrites only row text, and it reads row i+1 when a previous-page button occupies index
 * 0. Mode 0 clears the list and rebuilds it. An empty post list gets a single refresh button with
 * id -99. The list then always returns to its first child through scrollToEdge(1).
 */
public final void onLayout(int mode)
{
	   if(loader.mblogs.size()>0)
	   {
		   if(mode==1)
		   {
			UserListItem line;
			for(int i=0;i<loader.mblogs.size();i++)
			{if(loader.startPage>1)
			line=(UserListItem)overlay.getItem(i+1);else
				line=(UserListItem)overlay.getItem(i);
		         		
			   Mblog o=(Mblog)loader.mblogs.elementAt(i);
			   line.setText(o.body);			   			   						
			}
			
			AppState.repaintRequested=true;
			return;		   
		   }else if(mode==0)
		   {
			  

          overlay.clear();
          int i;          
          if(loader!=null&&loader.mblogs!=null)
          {

            
        	  if(loader.startPage>1){
            	  TextButtonItem ja=new TextButtonItem("上一页",-1,this,overlay,

                		  (byte)1); 
            	  overlay.addItem(ja);  
              }
           
        	  for( i=0;i<loader.mblogs.size();i++)
			   {
				  Mblog o=(Mblog)loader.mblogs.elementAt(i);
				 UserListItem theLine=new UserListItem(o,i,this,

						 overlay);
			     theLine.setText(o.body);  
			    if(o.picUrl!=null&&!"".equals(o.picUrl))
			      theLine.setShowBadge(true);
				
			   overlay.addItem(theLine);   
				   
			   }
          
        	  // The next-page button appears only when more posts exist than the pages shown so
        	  // far hold. Example: count 45 and pageSize 20 give 45 > 40 at startPage 2, so the
        	  // button is shown, but at startPage 3, 45 > 60 fails.
        	  if(loader.count>loader.pageSize*loader.startPage)
        	  { 
          	 
        		  TextButtonItem nextItem=new TextButtonItem("下一页",-2,this,overlay,

                    (byte)1);
            	  
        		  overlay.addItem(nextItem);    				  
        	  }
          
          }
           
		   }  	  
	             
	   }else
	   {
		  
      overlay.clear();	   
	  TextButtonItem testItem=new TextButtonItem("请刷新数据",-99,this,overlay,

              (byte)1);
     overlay.addItem(testItem);   
     
	   }
   
  overlay.scrollToEdge((byte)1);
  AppState.repaintRequested=true;    
   
}

/**
 * Non-negative indices are post rows and open that post. Negative indices are the button ids
 * created in onLayout: -1 for previous, -2 for next, -99 for refresh.
 */
public final void onItemSelected(int theIndex)
{
         if(theIndex>=0)
         {
        	 
        	 host.navigateTo(new ItemData(flags,41,loader,theIndex));
        	 
         }else if(theIndex==-1){
        	 
        	 // Previous is ignored on the first page. Otherwise startPage is decremented before
        	 // the request, so the loader receives the new page number.
        	 if(loader.startPage>1)
             {loader.requestPage(--loader.startPage);         	 
                 
        	 }
        	 
             
         }
         else if(theIndex==-2){
        	 loader.requestPage(++loader.startPage);         	 
                  
   	 
         } else if(theIndex==-99){
        	 loader.requestPage(0);
        	 this.softMenu.items.removeAllElements();        	        	 
         
         }       
         
  
}               
  
protected final void showOptionsMenu()

{
	 if(softMenu.isEmpty())
		{			

		    for(int i=0;i<menuLabels.length;i++)
		    {
		    	       
		     // "Open" is only offered when there is something to open
		     if(loader.mblogs.size()>0||i!=0){ 		
		     OptionMenuItem theItem=new OptionMenuItem(menuLabels[i],

		    		 i,this,softMenu);
		       softMenu.addItem(theItem);
		     }    
		    		 
		    }
		    
		}				
     softMenu.openMenu();
	
}

/**
 * When autoLoad is on, each tick fetches the next image if the loader is ready, is not already
 * loading an image and holds posts.
 */
public final void onTick(long tickCount)
{
	
    if(AppConfig.autoLoad&&loader.ready&&!loader.loadingImage&&loader.mblogs.size()>0)
  	{
 
     loader.loadNextImage();

  	}
    
}
public final void onInputDone(String phone,int altId)
{
	// The number must be non-empty and must pass ScreenPainter.isPhoneNumber. Otherwise only an
	// error message is shown and no SMS is sent.
	if(phone==null||"".equals(phone)||!ScreenPainter.isPhoneNumber(phone))
	 {
	   host.showMessage("你所输入的电话号码有误！");
	   
	 }else
	 {if(host.currentUser!=null){
	   
	 // With a signed-in user the message ends with that user's uid. Without one, a general
	 // invitation is sent.
	 SmsSender.sendSms(new StringBuffer().append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/").append(host.currentUser.uid).toString(), phone);

	   }else
		   SmsSender.sendSms(new StringBuffer().append("Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿！\nhttp://t.sina.cn/").toString(),

				   phone);
	 }
	
}
}
