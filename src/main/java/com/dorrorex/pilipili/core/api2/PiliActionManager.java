/*
 * Runs actions on a single pili and its comments: fetching detail, publishing a pili or a comment,
 * and liking either one. Each public method packs an action name, its listener and its arguments
 * into a ListenerTask and submits it to the bus under tag. execute then hands the action to one of
 * five request objects, passing the listener first. Each request object gets this manager as owner
 * and reads its URL constants.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.request.BaseRequest;
import com.dorrorex.pilipili.core.request.ListenerRequest;

import java.util.concurrent.Executors;

public class PiliActionManager extends ListenerRequest {
    public static final int moduleId = 1200;
    public static final String TAG = "PiliActionManager";
    /**
     * PiliDetailRequest builds a detail URL as this prefix, then the id, then .json.
     */
    public static final String PILI_DETAIL_URL_PREFIX="http://api.photo-app.example/index/pili/";
	public static final String PILIS_URL = "http://api.photo-app.example/pub/pilis.json?isqiniu=1";
	public static final String MICROPOSTS_URL = "http://api.photo-app.example/pub/microposts.json";
	public static final String LIKE_PILI_URL = "http://api.photo-app.example/pub/likepili.json";
	public static final String LIKE_MICROPOST_URL = "http://api.photo-app.example/pub/likemicropost.json";
    /**
     * Action names are matched only in execute; a name without a branch there makes its task do
     * nothing.
     */
    private static final String GET_PILI_ACTION = "get_pili";


    private static final String PUBLISH_PILI_ACTION = "publish_pili";
    private static final String PUBLISH_COMMENT_ACTION = "publish-comment";
    private static final String LIKE_PILI_ACTION="like-pili";
    private static final String LIKE_COMMENT_ACTION="like-comment";
    /**
     * Public, unlike the other handlers, so code outside the class can reach the detail request
     * object.
     */
    public final BaseRequest getPiliHandler = new PiliDetailRequest(this);

    private final BaseRequest publishPiliHandler=new PublishPiliTask(this);

    private final BaseRequest publishCommentHandler =new PublishCommentTask(this);
    private final BaseRequest likePiliHandler=new LikePiliTask(this);
    private final BaseRequest likeCommentHandler=new LikeCommentTask(this);


    public PiliActionManager(MessageDispatcher dispatcher) {
		super(dispatcher, moduleId, TAG);
        // The three-thread pool is registered under TAG for this manager's submitted tasks.
        bus.registerExecutor(TAG,Executors.newFixedThreadPool(3));
	}

	@Override
	protected void execute(String action, final Object... params) {
        // A null action returns at once, and an unknown one falls through every branch.
        if(action==null){
            return;
        }
        if(GET_PILI_ACTION.equals(action)){
            // params[1] is the id given to getPili; PiliDetailRequest reads it as its params[0].
            getPiliHandler.doRequest((MessageListener)params[0],params[1]);
        } else if(PUBLISH_PILI_ACTION.equals(action)){
            // The five values arrive at PublishPiliTask.execute as params[0] to params[4]: topic,
            // filename, description, width and height. Width and height come in boxed as Integer.
            publishPiliHandler.doRequest((MessageListener)params[0],params[1],params[2],params[3],params[4],params[5]);
        } else if(PUBLISH_COMMENT_ACTION.equals(action)){
            // The four values after the listener reach PublishCommentTask as params[0] to
            // params[3]: pili id, x, y and comment.
            publishCommentHandler.doRequest((MessageListener)params[0],params[1],params[2],params[3],params[4]);
        } else if(LIKE_PILI_ACTION.equals(action)){
            likePiliHandler.doRequest((MessageListener)params[0],params[1]);
        } else if(LIKE_COMMENT_ACTION.equals(action)){
            likeCommentHandler.doRequest((MessageListener)params[0],params[1]);
        }
	}

	public void getPili(MessageListener listener,String id){
        bus.submit(tag,new ListenerTask(GET_PILI_ACTION,listener,id));
    }

	public void publishPili(MessageListener listener,String topic,String filename, String description, int imagewidth, int imageheight) {
		bus.submit(tag,new ListenerTask(PUBLISH_PILI_ACTION,listener,topic,filename,description,imagewidth,imageheight));
	}
    public void publishComment(MessageListener listener,String pili_id,Float x,Float y,String comment){
        // x and y stay boxed Floats because PublishCommentTask casts them back to Float before
        // DimenUtil.screenToDesign.
        bus.submit(tag,new ListenerTask(PUBLISH_COMMENT_ACTION,listener,pili_id,x,y,comment));
    }
    public void likePili(MessageListener listener,String pili_id){
        bus.submit(tag,new ListenerTask(LIKE_PILI_ACTION,listener,pili_id));
    }
    public void likeComment(MessageListener listener,String micropost_id){
        bus.submit(tag,new ListenerTask(LIKE_COMMENT_ACTION,listener,micropost_id));
    }


}
