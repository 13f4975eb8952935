/*
 * Holds the server endpoint path suffixes as mutable public static String fields. ApiManager.init
 * finds them by reflection, prefixes each with the selected root, and on a later switch replaces
 * the old root with the new one. Only fields whose modifiers are exactly public static are
 * rewritten, so a field made final stays exactly as written. Callers such as ApiHelp read these
 * fields at call time and see full addresses only after ApiManager has been initialised. New
 * endpoints must stay non-final String fields to be rewritten.
 */
package com.obritor.base;

/**
 * 接口链接定义 注意 拼接的是后缀
 *
 */
public class ApiInterface {
    /**
     * Declared final, so ApiManager.init skips it; it is the only complete address here and
     * carries a %s format slot.
     */
    public static final String SHARE_URL = "http://test.app-vendor.example/qbk/Home/Index/browse/ids/%s.html";

    /**
     * Suffixes have no leading slash because ApiManager normalises every root to end with '/', and
     * the two are joined by plain concatenation.
     */
    public static String LOGIN = "User/Login/get_login";//登录
    public static String LOGIN3FANG = "User/Login/get_tencent_login";//登录
    /**
     * Same suffix as MEMBER_REGISTER further down, so both fields resolve to the same address
     * after rewriting.
     */
    public static String REGISTER = "User/Register/get_register";//注册
    public static String REGISTERCODE = "User/Register/get_register_code";//注册验证码
    //发送验证码
    public static String SEND_CODE_1 = "User/Register/get_code";
    public static String GET_SHARE_URL = "User/User/get_share";//获取分享连接

    //找回密码-验证账号和验证码
    public static String CHECK_ACCOUNT = "Home/User/find_password_1";
    //设置新密码
    public static String SET_NEWPASSWORD = "Home/User/find_password_2";
    //设置交易密码
    public static String SET_DEALPASSWORD = "home/appcommon/set_dealpassword";


    //商品列表
    public static String PRODUCT_LIST = "home/product/list";
    //商品分类
    public static String PRODUCT_CATEGORY = "home/product/product_category";
    //商品详情
    public static String PRODUCT_DETAIL = "home/product/detail";
    //添加收藏
    public static String ADD_COLLECT = "User/Collect/add_collect";
    //删除收藏
    public static String DEL_COLLECT = "User/Collect/del_collect";
    //清空收藏
    public static String DEL_ALL = "User/Collect/all_del";
    //加载收藏列表
    public static String LIST_COLLECT = "User/Collect/get_lists";
    //会员收藏
    public static String USER_COLLECT = "User/Collect/get_member_list";
    //会员收藏删除
    public static String USER_COLLECT_DEL = "User/Collect/del_collect_member";

    //购物车(确定订单)
    public static String CONFIRM_ORDER = "home/shop/confirm_order";
    //余额购买
    public static String USER_BALANCE = "home/shop/pay_balance";


    //购物车列表
    public static String USER_CARTS = "home/shop/cart_list";
    /**
     * Cart entries: delete, update, bill, order confirmation and payment info, all under home/shop
     * like USER_CARTS.
     */
    public static String CART_DEL="home/shop/cart_del";
    public static String CART_UPDATE="home/shop/update_cart";
    public static String CART_BILL="home/shop/cart_bill";
    public static String CONFIM_ORDER_SUBMIT="home/shop/order_confirm";
    public static String PAY_INFO="home/shop/pay_info";

    //首页页面
    public static String HOME = "User/Slide/index";
    /**
     * Written out in full rather than built from RIGHT, so changing RIGHT does not change this
     * suffix.
     */
    public static String HOME_AFTER = "User/Slide/right_slide/get_feed_list";
    //更多屏数据
    public static String GET_PERASON_LIST = "User/Set/get_perason_list";
    //找动态
    public static String FIND = "Home/Find/index";
    //文章详情
    public static String GET_FEED_DETAIL = "Home/Feed/get_feed_details";
    //文章评论查看
    public static String GET_COMMENT = "Home/Feed/get_feed_comment";
    //更多特权数据
    public static String PUBLISH_SPECIAL = "User/Publish/publish_special";
    //发布消息
    public static String POST_PUBLISH = "User/Publish/post_publish";
    //转发接口
    public static String REPOST_FEED = "User/Publish/repost_feed";

    //用户的常用标签与推荐标签
    public static String COMMON_LABEL = "User/Publish/common_label";
    //标签的新增
    public static String LABLE_OPERATE = "User/Publish/lable_operate";

    public static String PUBLISH_STATEMENT = "User/Publish/publish_statement";

    //标签的搜索
    public static String GETLABEL = "Home/Label/get_label";

    //特权编辑
    public static String EDIT_SPECIAL = "User/Set/edit_special";
    //更多屏数据
    public static String PERASON_LIST = "User/Set/perason_list";
    //导航分类
    public static String NAVIGATION = "home/home/left_navigation";


    /**
     * Right-hand counterpart to NAVIGATION, under the same home/home path.
     */
    public static String NAVIGATION2 = "home/home/right_navigation";

    //资讯
    public static String NEWS_LIST = "home/home/news_list";
    public static String NEWS_DETAIL = "home/home/news_detail";
    public static String SEE = "Home/Feed/add_see_time";

    //关注
    public static String DO_FOLLOW = "User/Follow/do_follow";
    //取关
    public static String UP_FOLLOW = "User/Follow/un_follow";
    //推荐
    public static String ADD_RECOMMEND = "User/Operate/operate_add_recommend";
    //点赞首张图片
    public static String ADD_DIAGG = "Home/Feedextend/get_fabulous_feed";
    public static String GETCOMMENT = "Home/Feedextend/get_fabulous_comment";

    //取消点赞
    public static String CANCEL_DIAGG = "User/Operate/operate_cancel_diagg";
    //举报
    public static String CANCEL_FEED = "User/User/report";
    //获取举报类型
    public static String REPORTINFO = "User/User/get_report_info";
    public static String CANCEL_SHIELD = "User/operate/operate_shield";
    //商品评价页面
    public static String PRODUCT_INFO = "home/person/order_sel_evaluate";
    //商品评价（发布）
    public static String PRODUCT_EVALUATE2 = "home/person/api_user_sub_evaluate";
    //接收评论的回复消息
    public static String GETHUIFU = "Home/Feedextend/get_comment_comment";
    public static String ADDACCOUNT = "Pay/Pay/get_add_number";

    public static String LEFT = "User/Slide/left_slide";
    public static String RIGHT = "User/Slide/right_slide";
    /**
     * Backs ApiHelp.uppwd.
     */
    public static String EDITPASS = "User/User/edit_pass";

    public static String ADD_MOBILE = "User/Set/bind_account";//绑定

    //    個人頁
    public static String GOUWO = "User/Personal/get_personal_info";
    public static String GOUWO_SJ = "User/User/get_business_info";
    public static String GOUWO_MT = "User/User/get_media_info";
    //個人頁
    public static String GOUWO_XQ = "User/Personal/business_view";
    public static String GOUWOUPT = "User/Personal/submit_personal_info";


    public static String GOUWOU_UP = "User/Personal/business_edit";


    public static String BUSINESS = "Home/Nearby/get_business";


    public static String DOGFOOD = "User/User/get_my_dogfood";
    /**
     * Same suffix as GET_MONEY_ACCOUNT, so both fields end up with the same address.
     */
    public static String GETNUMBER = "Pay/Pay/get_number";
    public static String GETDOGNUMBER = "Pay/Pay/get_dog_money";
    public static String DETAILED = "Home/Detailed/get_dog_detailed";

    public static String BLACKLIST = "User/User/blacklist";

    public static String DEL_BLACKLIST = "User/User/del_blacklist";//移除黑名单
    public static String GETREAL = "User/User/get_real";
    public static String GETGETREAL = "User/Personal/get_real";
    public static String FEEDBACK = "User/User/feedback";//反馈


/**
 * Its unusual indentation has no effect; the field is still public static and non-final, so it is
 * rewritten like the rest.
 */
public static String OPERATE_COMMENT="Home/Feedextend/get_comment_feed";
    public static String SHARE_FRIENDS="User/Personal/share_friends";

    public static String SET_HEAD="User/Personal/edit_head_img";
    //    隐私
public static String SET_PRIVACY="User/User/set_privacy";

    //更多屏数据修改代号
public static String   SPECIAL_SORT="User/Personal/edit_pesonal_select";

    public static String DEL_SPECIAL="User/Set/del_special";

    public static String OPERATE_DEL_FEED="User/Operate/operate_del_feed";

    public static String OPERATE_SHARE="User/Operate/operate_share";
    //发送语音
    public static String SEND_VOICE = "User/Socket/send_voice";
    //发送图片
    public static String SEND_IMAGE = "User/Socket/send_image";

    public static String DEL_IMAGE = "User/Personal/del_user_pic";

    public static String EXCHANGE="Home/About/exchange_description";

    public static String USER="Home/About/user_description";

    public static String RECHAGE="Home/About/rechage_description";

    public static  String FRIEND_SHIP_PUBLIS="Home/Feed/get_add_feed";

    public static String MEMBER_HOME_PAGE= "User/User/get_homepage";
    public static String YOUME_INDEX_COMMENT="User/Yoummesage/get_youme_count";
    public static String YOUME_INDEX_LIST="User/Youme/index";
    /**
     * Duplicates REGISTER's suffix.
     */
    public static String MEMBER_REGISTER = "User/Register/get_register";
    public static String LOAD_ADDRESS_LIST = "User/Attach/get_address_list";
    public static String LOAD_SERVICE_TYPE = "User/Attach/get_service_list";
    public static String LOAD_FRIEND_SHIP = "Home/Feed/get_feed_friends";

    //邮信接口
    public static String YOUME_MESSAGE_DEL = "User/Yoummesage/get_youme_del";
    public static String YOUME_MESSAGE_LIST = "User/Yoummesage/get_status_list";
    public static String YOUME_MESSAGE_ACCEPT_FRIEND = "User/Friends/get_friends_ok";


    //加好友
    public static String ADDFRIEND = "User/Friends/get_friends_add";

    /**
     * 下面为狗仔圈接口
     */
    public static String LOAD_MESSAGE_LIST = "User/Attention/index";//加载圈子初始消息列表
    public static String DELETE_MESSAGE_LIST = "User/Attention/del_attention";//删除关注
    public static String LOAD_MESSAGE_SEARCH_MARK = "User/Attention/search";//关注搜索标签
    public static String LOAD_MESSAGE_SEARCH_RESULT = "User/Attention/submit_search";//拿到该标签ID
    public static String CREATE_CHAT = "User/Attention/create_chat";//创建聊天

    public static String CHECK_RULES = "User/Attention/check_rules";//检查狗仔规则
    public static String CHAT_SEND_GOULIANG = "User/Chat/send_food";//聊天中发送狗粮
    public static String CHECK_DOG_FEED = "User/Chat/check_dog_feed";//检查私聊是否可以领狗粮
    public static String ACCEPT_DOG_FEED = "User/Chat/accept_food";//领取私聊中的狗粮



    /**
     * 下面为充值接口
     */
    public static String GET_MEMBER_INFO = "User/User/get_u_member";//加载用户信息（会员信息）
    /**
     * Charge-related suffixes go under Pay/Pay, like GETNUMBER and GETDOGNUMBER.
     */
    public static String DOG_FEED_CHARGE = "Pay/Pay/get_dog_food";//狗粮充值
    public static String GET_REPORT_CODE = "User/User/get_code_put";//填写邀请码
    public static String FOUND_PWD = "User/Register/get_password_back";//找回密码


    public static String COLLECT_USER = "User/Collect/add_collect_member";//收藏用户

    //更多屏領取狗粮
    public static String GET_DOOGFEED = "User/Slide/recvie_dog_money";


    public static String DELETE_COMMENT="Home/Feedextend/get_feed_del";

    public static String VERIFY_VALIDE_CODE = "User/Register/get_rule_codes";//验证码接口

    /**
     * This notify suffix is prefixed with the app's current root like every other field, so it
     * follows root switches.
     */
    public static String ALIPAY_NOTIFY_URL = "Pay/Callback/get_a_notify";
    public static String GET_MONEY_ACCOUNT = "Pay/Pay/get_number";



    /**
     * Last field; anything added after it must also be a non-final String to be rewritten.
     */
    public static String DELETE_MY_ARTICLE = "Home/Feed/del_feed";




}
