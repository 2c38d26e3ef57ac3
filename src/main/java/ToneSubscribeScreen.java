/**
 * 彩铃注册
 */
public class ToneSubscribeScreen extends BaseScreen implements ActionHandler{

    private UiController navigator;

    private byte state=0; //0: 正常状态 1: 注册成功, 确认后返回

    /**
     * Starts with soft key 58, which onItemEvent turns into a subscribe request.
     */
    public ToneSubscribeScreen(UiController listener){
        super(false);

        navigator=listener;
        setTitle("彩铃注册");
        setOptions(AppConfig.menuLabels);

        setSoftKeys(new byte[]{58}, new byte[]{1});

    }

    /**
     * Replaces every item with a single text item and resets the soft keys.
     */
    public void showMessage(String info){
        setSoftKeys(new byte[]{58}, new byte[]{1});

        clearItems();

        DisplayItem item= new DisplayItem();
        item.visible=false;
        item.text=info;
        addItem(item);
    }


    /**
     * Key 58 runs requestSubscribe on a new thread so this call returns at once; key 1 goes back
     * and key 3 refreshes.
     */
    public void onItemEvent(int key,Object data){
        if(key==58){
            Thread t = new Thread() {
                public void run() {
                    runSubscribe(ToneSubscribeScreen.this);
                }
            };
            t.start();
        }else if(key==1){
            navigator.goBack();
        }
        else if (key == 3) {
            refresh(false, null);
        }
    }

    public void onItemChosen(Object data){
    }

    public void onCommand(int key,Object data){
    }



    /**
     * A thrown exception or a reply whose handler is set is shown as an error. Otherwise the reply
     * value is shown, and only name "000000" sets state 1 and passes this screen as handler so
     * accept can go back.
     */
    private void requestSubscribe(){
        String url="http://203.0.113.10/rdp/v5.0/tone/subscribe.aspx?";
        ResultData result=null;
        try{
           result=ServiceApi.getSubscribeResult(url);
        }catch(Exception e){
            e.printStackTrace();
            UiController.confirmOrder("异常", e.getMessage(), new byte[]{3}, null, this);
            return;
        }
        if(result.handler!=null){
            UiController.confirmOrder("异常",result.handler.info,new byte[]{3},null,null);
        }else{
            if(result.name!=null && result.name.equals("000000")){
                state=1;
                 UiController.confirmOrder(AppConfig.promptTitle,result.value,new byte[]{3},null,this);
            }else{
                UiController.confirmOrder(AppConfig.promptTitle,result.value,new byte[]{3},null,null);
            }
        }
    }

    /**
     * Any choice while state is 1 resets it and goes back; in any other state nothing happens.
     */
    public void accept(byte choice) {
        if(state==1){
            state=0; //还原状态
            navigator.goBack();
        }
    }

    /**
     * Static entry point so the anonymous thread can reach the private method.
     */
    public static void runSubscribe(ToneSubscribeScreen handler){
        handler.requestSubscribe();
    }

}
