/*
 * Builds each server endpoint address by joining HOST_URL with a fixed path, so changing HOST_URL
 * moves every endpoint together. Each address ends in a question mark, ready for a query string
 * that starts with AppConfig.APPKEY and its value and then adds the ampersand-led fragments from
 * AppConfig and Global. For example, login_url followed by appkey=K&username=u&password=p forms a
 * full login request. All fields are compile-time constant strings, so classes that read them hold
 * the value itself and must be rebuilt after a change here.
 */
package com.privetia.meetme.config;

/**
 * Some similar fields call different server paths. mSpeakDetail_url uses get_participants_info
 * while mSpeakersDetailsUrl uses getParticipantsInfo. mScheduleDetail_url calls get_schedule_info
 * while mSchedule_detail calls get_schedule_detail. mDeleteOnMessage_url and mDeleteMessages_url
 * hit delete_message and delete_user_message. menu_url is under /api/meet while main_menu_url is
 * under /api/app. Pick the field by its path, not by its name or comment, when changing a call.
 */
public class UrlConfig {
	//外网发布环境
	public final static String  HOST_URL="https://api.conference.example";
			
	//注册接口  
	public final static String regist_url=HOST_URL+"/api/login/join?";
	//登录接口
	public final static String login_url=HOST_URL+"/api/login/login?";
	//菜单接口
	public final static String menu_url=HOST_URL+"/api/meet/get_meet_menu?";
	//活动接口 
	public final static String event_url=HOST_URL+"/api/meet/get_public_meet_list?";
	//新闻接口
 	public final static String mNews_url=HOST_URL+"/api/news/get_news_list?";
 	//新闻详细页
 	public final static String mNewsDetail_url=HOST_URL+"/api/news/get_news_detail?";
 	//日程接口
 	public final static String mSchedules_url=HOST_URL+"/api/schedule/get_schedules_list?";
 	//讲座信息
 	public final static String mScheduleDetail_url=HOST_URL+"/api/schedule/get_schedule_info?";
 	//参与者详情
 	public final static String mSpeakDetail_url=HOST_URL+"/api/participants/get_participants_info?";
 	//参与者接口
 	public final static String mPartivits_url=HOST_URL+"/api/participants/get_participants_list?";
 	//展商接口
 	public final static String mExhibitor_url=HOST_URL+"/api/exhibitor/get_exhibitor_list?";
 	//展商详情
 	public final static String mExhibitorDetail_url=HOST_URL+"/api/exhibitor/get_exhibitor_detail?";
 	//PDF接口
 	public final static String mPdf_url=HOST_URL+"/api/document/get_document_list?";
 	//赞助商接口
 	public final static String mSponsor_url=HOST_URL+"/api/sponsor/get_sponsors_list?";
 	//赞助商详情
 	public final static String mSponsorDetail_url=HOST_URL+"/api/sponsor/get_sponsor_detail?";
 	//地图接口
 	public final static String mMap_url=HOST_URL+"/api/map/get_maps_list?";
 	//图片墙
 	public final static String picturesUrl=HOST_URL+"/api/photo/wall?";
 	//上传照片
 	public final static String mUploadPicturesUrl=HOST_URL+"/api/user/upload_meet_photo_wall?";
 	//好友列表
	public final static String mFriends_url=HOST_URL+"/api/user/get_friends_list?";
	//用户信息
	public final static String user_detail_url=HOST_URL+"/api/user/get_user_info?";
	//修改用户信息接口
	public final static String update_userDetail_url=HOST_URL+"/api/user/update_user_info?";
	//修改用户头像接口
	public final static String update_userAvatar_url=HOST_URL+"/api/user/upload_user_avatar?";
	//修改用户密码接口
	public final static String update_userPassword_url=HOST_URL+"/api/user/change_user_password?";
	//好友详细页面
	public final static String mFrienDetail_url=HOST_URL+"/api/user/get_user_friend_info?";
	//获得消息列表
	public final static String mMessages_url=HOST_URL+"/api/user/get_message_list?";
	//获得消息详情
	public final static String mGetMessageDetail_url=HOST_URL+"/api/user/get_message_detail?";
	//申请权限接口
	public final static String mGetMeetPermission=HOST_URL+"/api/meet/get_meet_permission?";
	//发送消息接口
	public final static String mSendMessage_url=HOST_URL+"/api/user/send_message?";
	//提交推送状态码
	public final static String mPush_url=HOST_URL+"/api/user/update_device_token?";
	//提交反馈信息
	public final static String mSuggestion_url=HOST_URL+"/api/feedback/send_feedback?";
	//获得关于信息
	public final static String mAbout_url=HOST_URL+"/api/app/about?";
	//返回活动页
	public final static String mEventDetail_url=HOST_URL+"/api/meet/get_meet_home?";
	//获得用户的活动列表
	public final static String mPersonalEvent_url=HOST_URL+"/api/meet/get_my_meet?";
	//获得当前活动首页介绍列表
	public final static String mEventIntroUrl=HOST_URL+"/api/meet/get_meet_content?";
	//日程详情
	public final static String mSchedule_detail=HOST_URL+"/api/schedule/get_schedule_detail?";
	//删除消息接口
	public final static String mDeleteOnMessage_url=HOST_URL+"/api/user/delete_message?";
	//删除消息接口
	public final static String mDeleteMessages_url=HOST_URL+"/api/user/delete_user_message?";
	//检查是否有未读消息
	public final static String mUnReadUrl=HOST_URL+"/api/user/get_unReadMsg_count?";
	//评论列表
	public final static String mCommentsList_url=HOST_URL+"/api/comment/get_comments_list?";
	//评论提交(用户)
	public final static String mCommentCommit_url=HOST_URL+"/api/comment/comment_commit?";
	//获得好友的关系
	public final static String checkIsFriend=HOST_URL+"/api/user/check_user_friendship?";
	//参与者详情
	public final static String mSpeakersDetailsUrl=HOST_URL+"/api/participants/getParticipantsInfo?";
	//调查问卷
	public final static String mSurvey_url=HOST_URL+"/api/survey/get_survey_list?";
	//调查问卷详情
	public final static String mSurvey_detail=HOST_URL+"/api/survey/get_survey_detail?";
	//添加好友
	public final static String mAddFriend_url=HOST_URL+"/api/user/add_friend?";
	//删除好友
	public final static String mDeleteFriend_url=HOST_URL+"/api/user/friend_remove?";
	//删除评论
	public final static String mDeleteCommentUrl=HOST_URL+"/api/comment/delete_comment?";
	//报名 
	public final static String sign_url=HOST_URL+"/api/meet/meet_register?";
	//获取版本信息
	public final static String chageVersion_url=HOST_URL+"/api/app/get_app_version?";
	//活动签到
	public final static String mSignUpUrl=HOST_URL+"/api/user/set_meet_sign_up?";
	//获取启动图片
	public final static String mAppStartImage=HOST_URL+"/api/app/get_start_image?";
	//获取App信息
	public final static String mgetAppInfo=HOST_URL+"/api/app/get_app_info?";
	//主菜单接口
	public final static String main_menu_url=HOST_URL+"/api/app/menu?";
	
	
	
	
}
