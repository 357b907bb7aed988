#!/usr/bin/env python3
# Stand-in for the conference API server that the app calls; answers every path the app's
# code names (any host name), from data.json and from the state the app's calls create.
# Kept in memory only; standard library only.
#
# Usage: server.py [--http-port 80] [--https-port 443 --cert C.pem --key K.pem] [--data data.json]

import argparse
import datetime
import hashlib
import html
import io
import json
import math
import os
import ssl
import struct
import sys
import threading
import urllib.parse
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 20
LOCK = threading.RLock()

DATA = {}
EVENTS = {}          # mid -> event
USERS = {}           # uid -> user (seed users and joined users)
SESSIONS = {}        # session id -> (event, session)
BASE = None          # the day the server started: day offsets count from here
FILES = set()        # /public/ paths the data names
UPLOADS = {}         # /public/ path -> (content type, bytes) sent by the app

# State the app's calls create
STATE = {
	"next_uid": 1001,
	"next_id": 1,
	"friends": {},        # (from uid, to uid) -> "pending" | "accepted"
	"messages": [],       # dicts: id, from, to, text, time, read, hidden (set of uids)
	"comments": [],       # dicts: id, uid, mid, parent, type, schedule, text, time, views
	"signups": [],        # dicts: mid, uid, name, phone, email, company, post
	"feedback": [],       # dicts: uid, content, contact, time
	"photos": {},         # mid -> list of /public/ paths
	"votes": {},          # (mid, survey id) -> {uid: [answers]}
	"tokens": {},         # uid -> device token
	"news_views": {},     # (mid, news id) -> count
}


def new_id():
	STATE["next_id"] += 1
	return str(STATE["next_id"] - 1)


# ---------- data ----------

def load(path):
	global DATA, BASE
	with open(path, encoding="utf-8") as f:
		DATA = json.load(f)
	BASE = datetime.date.today()
	for u in DATA["users"]:
		USERS[u["uid"]] = dict(u, password=None, mobile="", sex="0", content=u.get("description", ""))
	for ev in DATA["events"]:
		EVENTS[ev["mid"]] = ev
		for s in ev["sessions"]:
			SESSIONS[s["id"]] = (ev, s)
		for c in ev.get("comments", []):
			STATE["comments"].append({"id": new_id(), "uid": c["uid"], "mid": ev["mid"], "parent": "0", "type": "0",
				"schedule": "", "text": c["comment"], "time": day_time(ev["start_day"] + c["day"], "08:00"), "views": 0,
				"pic": c.get("pic", "")})
		STATE["photos"][ev["mid"]] = list(ev.get("photos", []))
	collect_files(DATA)


def collect_files(node):
	if isinstance(node, dict):
		for v in node.values():
			collect_files(v)
	elif isinstance(node, list):
		for v in node:
			collect_files(v)
	elif isinstance(node, str) and node.startswith("/public/"):
		FILES.add(node)


def day(offset):
	return BASE + datetime.timedelta(days=offset)


def day_time(offset, hhmm):
	h, m = hhmm.split(":")
	return datetime.datetime.combine(day(offset), datetime.time(int(h), int(m)))


def now():
	return datetime.datetime.now()


def pages(items, page):
	# 20 a page; total_page is at least 1
	total = max(1, int(math.ceil(len(items) / float(PAGE_SIZE))))
	try:
		p = max(1, int(page))
	except (TypeError, ValueError):
		p = 1
	return items[(p - 1) * PAGE_SIZE:p * PAGE_SIZE], total


# ---------- answers ----------

class Req:
	def __init__(self, handler, params, files):
		self.h = handler
		self.p = params
		self.files = files
		self.method = handler.command
		self.host = handler.headers.get("Host", "api.conference.example")

	def get(self, key, default=""):
		v = self.p.get(key, default)
		return v if v is not None else default

	def url(self, path):
		# data paths become absolute URLs on the host the app asked
		if path and path.startswith("/"):
			return "http://" + self.host.split(":")[0] + path
		return path


def ok(**kw):
	d = {"ems_code": 200, "ems_msg": "OK"}
	d.update(kw)
	return d


def fail(code, msg, **kw):
	d = {"ems_code": code, "ems_msg": msg}
	d.update(kw)
	return d


def user_or_none(uid):
	return USERS.get(str(uid)) if uid not in (None, "", "0") else None


def user_info(r, u):
	return {"uid": u["uid"], "username": u["username"], "email": u["email"], "name": u["name"],
		"avatar": r.url(u["avatar"]), "mobile": u["mobile"], "sex": u["sex"], "job": u["job"],
		"companyName": u["company"], "content": u["content"]}


def event_row(r, ev):
	start = day_time(ev["start_day"], "08:00")
	end = day_time(ev["start_day"] + ev["days"] - 1, "18:00")
	return {"mid": ev["mid"], "name": ev["name"], "privacy": ev["privacy"], "lang": ev["lang"],
		"logo": r.url(ev["logo"]), "addr": ev["addr"], "hotel": ev["hotel"],
		"start_time": start.strftime("%Y%m%d %H:%M"), "end_time": end.strftime("%Y%m%d %H:%M")}


def event_of(r):
	return EVENTS.get(r.get("mid"))


def map_of(ev, map_id):
	for m in ev["maps"]:
		if m["id"] == map_id:
			return m
	return {"name": "", "addr": "", "file": ""}


def person_of(ev, pid):
	for p in ev["people"]:
		if p["pid"] == pid:
			return p
	for s in STATE["signups"]:
		if s["mid"] == ev["mid"] and s["uid"] == pid and pid in USERS:
			return {"pid": pid, "uid": pid, "cate": "2"}
	return None


def people(ev):
	# seed people, then users registered for the event (as participants)
	out = list(ev["people"])
	seen = set(p["uid"] for p in out)
	for s in STATE["signups"]:
		if s["mid"] == ev["mid"] and s["uid"] in USERS and s["uid"] not in seen:
			out.append({"pid": s["uid"], "uid": s["uid"], "cate": "2"})
			seen.add(s["uid"])
	return out


def person_row(r, p):
	u = USERS[p["uid"]]
	return {"pid": p["pid"], "uid": u["uid"], "name": u["name"] or u["username"], "company": u["company"],
		"position": u["job"], "avatar": r.url(u["avatar"]), "description": u["content"]}


def session_start(ev, s):
	return day_time(ev["start_day"] + s["day"], s["start"])


def session_row(r, ev, s):
	m = map_of(ev, s["map"])
	return {"id": s["id"], "calendar": day(ev["start_day"] + s["day"]).strftime("%Y-%m-%d"),
		"start_time": s["start"], "end_time": s["end"], "title": s["title"], "type": s["type"],
		"typeName": s["typeName"], "map_name": m["name"], "map_addr": m["addr"], "map": m["name"], "addr": m["addr"],
		"map_file": r.url(m["file"])}


def voted(mid, sid, uid):
	return uid in STATE["votes"].get((mid, sid), {})


def survey_rows(ev, uid):
	return [{"id": s["id"], "name": s["name"], "sPrivacy": s["sPrivacy"],
		"is_voted": "true" if voted(ev["mid"], s["id"], uid) else "false"} for s in ev["surveys"]]


def theme_url(r, ev):
	return r.url("/public/uploads/theme/ios/%s.zip" % ev["theme"])


def registered(mid, uid):
	return any(s["mid"] == mid and s["uid"] == uid for s in STATE["signups"])


def comment_row(r, c):
	u = USERS.get(c["uid"], {"name": "", "username": "", "avatar": ""})
	replies = [x for x in STATE["comments"] if x["parent"] == c["id"]]
	name = u["name"] or u["username"]
	return {"id": c["id"], "uid": c["uid"], "name": name, "uname": name, "avatar": r.url(u["avatar"]),
		"comment": c["text"], "publish_time": c["time"].strftime("%Y%m%d %H:%M"),
		"comment_count": str(len(replies)), "view_count": str(c["views"]), "commentpic": r.url(c.get("pic", "")), "top_time": "",
		"parentId": c["parent"], "commentType": c["type"]}


def page_html(title, body):
	return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
		"content=\"width=device-width\"><title>%s</title></head><body>%s</body></html>") % (html.escape(title), body)


# --- app ---

def menu_item(m):
	# the lists read "menu_name", the rows their title key "title"
	d = dict((k, v) for k, v in m.items() if k != "when")
	d["title"] = m["menu_name"]
	return d


def app_menu(r):
	logged_in = user_or_none(r.get("uid")) is not None
	items = [menu_item(m) for m in DATA["app"]["menu"] if m["when"] in ("any", "in" if logged_in else "out")]
	return ok(menu_list=items)


def app_about(r):
	# the app sends its version (the last "version" value)
	return page_html("About", DATA["app"]["about"] + "<p>Version %s</p>" % html.escape(r.get("version")))


def app_start_image(r):
	return ok(pic={"phoneimg": r.url(DATA["app"]["start_image"])})


def app_version(r):
	return ok(version=DATA["app"]["version_code"])


def app_info(r):
	return ok(app_info={"version": DATA["app"]["version_code"], "start_image": r.url(DATA["app"]["start_image"])})


# --- login ---

def login_join(r):
	email = r.get("username").strip()
	pwd, confirm = r.get("password"), r.get("confirmpwd")
	if not email or not pwd:
		return fail(400, "User name and password are required")
	if pwd != confirm:
		return fail(400, "The passwords do not match")
	for u in USERS.values():
		if email.lower() in (u["email"].lower(), u["username"].lower()):
			return fail(409, "This email is already registered")
	uid = str(STATE["next_uid"])
	STATE["next_uid"] += 1
	USERS[uid] = {"uid": uid, "name": "", "username": email, "email": email, "company": "", "job": "",
		"avatar": "/public/uploads/avatar/user-%s.png" % uid, "description": "", "content": "",
		"password": pwd, "mobile": "", "sex": "0"}
	FILES.add(USERS[uid]["avatar"])
	return ok(user_info=user_info(r, USERS[uid]))


def login_login(r):
	name, pwd = r.get("username").strip().lower(), r.get("password")
	for u in USERS.values():
		if name and name in (u["email"].lower(), u["username"].lower()):
			if u["password"] is None or u["password"] != pwd:
				return fail(401, "Wrong user name or password")
			return ok(user_info=user_info(r, u))
	return fail(404, "No such user")


# --- user ---

def user_get_info(r):
	u = user_or_none(r.get("uid"))
	if u is None:
		return fail(403, "This account does not exist, please log in again")
	return ok(user_info=user_info(r, u))


def user_update_info(r):
	u = user_or_none(r.get("uid"))
	if u is None:
		return fail(403, "This account does not exist, please log in again")
	fields = {"name": "name", "mobile": "mobile", "sex": "sex", "job": "job", "companyName": "company", "content": "content"}
	changed = False
	for key, field in fields.items():
		if key in r.p:
			u[field] = r.get(key)
			changed = True
	return ok() if changed else fail(400, "Nothing to update")


def user_change_password(r):
	u = user_or_none(r.get("uid"))
	if u is None or u["password"] is None:
		return fail(403, "This account does not exist")
	if r.get("password") != u["password"]:
		return fail(401, "The current password is wrong")
	if not r.get("newpwd") or r.get("newpwd") != r.get("confirmpwd"):
		return fail(400, "The new passwords do not match")
	u["password"] = r.get("newpwd")
	return ok()


def stored_file(r, folder, name_hint):
	# keeps the first uploaded file part; returns its /public/ path or None
	for field, (filename, ctype, data) in r.files.items():
		ext = os.path.splitext(filename or "")[1].lower() or ".png"
		path = "/public/uploads/%s/%s-%s%s" % (folder, name_hint, new_id(), ext)
		UPLOADS[path] = (ctype or "application/octet-stream", data)
		return path
	return None


def user_upload_avatar(r):
	u = user_or_none(r.get("uid"))
	if u is None:
		return fail(403, "This account does not exist")
	path = stored_file(r, "avatar", "u" + u["uid"])
	if path is None:
		return fail(400, "No file was sent")
	u["avatar"] = path
	return ok(avatar=r.url(path))


def user_upload_photo(r):
	u = user_or_none(r.get("uid"))
	ev = event_of(r)
	if u is None:
		return fail(403, "Please log in")
	if ev is None:
		return fail(404, "No such event")
	path = stored_file(r, "photos", "e%s-u%s" % (ev["mid"], u["uid"]))
	if path is None:
		return fail(400, "No file was sent")
	STATE["photos"][ev["mid"]].append(path)
	return ok(pic=r.url(path))


def user_device_token(r):
	u = user_or_none(r.get("uid"))
	if u is None:
		return fail(403, "This account does not exist")
	STATE["tokens"][u["uid"]] = r.get("token") or r.get("device_token")
	return ok()


def friend_row(r, u):
	return {"uid": u["uid"], "name": u["name"] or u["username"], "companyName": u["company"], "job": u["job"],
		"avatar": r.url(u["avatar"])}


def are_friends(a, b):
	return STATE["friends"].get((a, b)) == "accepted" or STATE["friends"].get((b, a)) == "accepted"


def user_friends_list(r):
	uid = r.get("uid")
	f = STATE["friends"]
	if r.get("isChecked", "1") == "0":
		# requests sent to uid and not yet answered
		uids = [a for (a, b), st in f.items() if b == uid and st == "pending"]
	else:
		uids = [b if a == uid else a for (a, b), st in f.items() if st == "accepted" and uid in (a, b)]
	return ok(friends_list=[friend_row(r, USERS[x]) for x in uids if x in USERS])


def user_add_friend(r):
	uid, to = r.get("uid"), r.get("touid")
	if user_or_none(uid) is None or user_or_none(to) is None:
		return fail(404, "No such user")
	if uid == to:
		return fail(400, "You cannot add yourself")
	f = STATE["friends"]
	if are_friends(uid, to):
		return fail(409, "You are already friends")
	if f.get((to, uid)) == "pending":
		# accepting the other side's request
		del f[(to, uid)]
		f[(uid, to)] = "accepted"
		return ok()
	if f.get((uid, to)) == "pending":
		return fail(409, "The request was already sent")
	f[(uid, to)] = "pending"
	return ok()


def user_friend_remove(r):
	uid, to = r.get("uid"), r.get("touid")
	f = STATE["friends"]
	gone = [k for k in ((uid, to), (to, uid)) if k in f]
	if not gone:
		return fail(404, "No such friend")
	for k in gone:
		del f[k]
	return ok()


def user_check_friendship(r):
	me, other = r.get("selfid"), r.get("uid")
	u = user_or_none(other)
	name = (u["name"] or u["username"]) if u else ""
	if u is not None and are_friends(me, other):
		return ok(username=name)
	return fail(403, "Please add this person as a friend first", username=name)


def user_friend_info(r):
	u = user_or_none(r.get("uid"))
	if u is None:
		return page_html("Not found", "<p>No such user.</p>")
	me = r.get("selfid")
	rel = "Friends" if are_friends(me, u["uid"]) else ("Request sent" if STATE["friends"].get((me, u["uid"])) == "pending" else "")
	body = ("<img src=\"%s\" width=\"64\"><h2>%s</h2><p>%s, %s</p><p>%s</p><p>%s</p>"
		"<p><a href=\"javascript:AndroidWebAppInterface.HtmlAppAddFriend('%s')\">Add friend</a> | "
		"<a href=\"javascript:AndroidWebAppInterface.HtmlAppSendMessage('%s')\">Send message</a></p>") % (
		html.escape(r.url(u["avatar"])), html.escape(u["name"] or u["username"]), html.escape(u["job"]),
		html.escape(u["company"]), html.escape(u["content"]), rel, u["uid"], u["uid"])
	return page_html(u["name"] or u["username"], body)


# --- messages ---

def visible(m, uid):
	return uid not in m["hidden"] and uid in (m["from"], m["to"])


def plid(a, b):
	return "_".join(sorted([a, b], key=lambda x: (len(x), x)))


def user_send_message(r):
	frm, to, text = r.get("msgfromid"), r.get("msgtoid"), r.get("message")
	if user_or_none(frm) is None or user_or_none(to) is None:
		return fail(404, "No such user")
	if not text.strip():
		return fail(400, "The message is empty")
	STATE["messages"].append({"id": new_id(), "from": frm, "to": to, "text": text, "time": now(),
		"read": False, "hidden": set()})
	return ok()


def user_message_list(r):
	uid = r.get("uid")
	last = {}
	for m in STATE["messages"]:
		if visible(m, uid):
			other = m["to"] if m["from"] == uid else m["from"]
			last[other] = m
	rows = []
	for other, m in sorted(last.items(), key=lambda kv: kv[1]["time"], reverse=True):
		u = USERS[other]
		unread = sum(1 for x in STATE["messages"] if x["from"] == other and x["to"] == uid and not x["read"] and visible(x, uid))
		rows.append({"plid": plid(uid, other), "uid": other, "name": u["name"] or u["username"],
			"avatar": r.url(u["avatar"]), "message": m["text"], "send_time": m["time"].strftime("%Y%m%d %H:%M:%S"),
			"unread": unread})
	return ok(msg_list=rows)


def user_message_detail(r):
	me, other = r.get("from"), r.get("to")
	rows = []
	for m in STATE["messages"]:
		if visible(m, me) and other in (m["from"], m["to"]) and (m["from"] != m["to"] or me == other):
			if m["to"] == me:
				m["read"] = True
			u = USERS[m["from"]]
			rows.append({"id": m["id"], "from_uid": m["from"], "from_name": u["name"] or u["username"],
				"avatar": r.url(u["avatar"]), "message": m["text"], "send_time": m["time"].strftime("%Y%m%d %H:%M:%S")})
	return ok(msg_detail=rows)


def user_unread_count(r):
	uid = r.get("uid")
	n = sum(1 for m in STATE["messages"] if m["to"] == uid and not m["read"] and visible(m, uid))
	f = sum(1 for (a, b), st in STATE["friends"].items() if b == uid and st == "pending")
	return ok(unReadMsgCount=n, unCheckFridCount=f)


def user_delete_message(r):
	uid, mid = r.get("uid"), r.get("msgId")
	for m in STATE["messages"]:
		if m["id"] == mid and visible(m, uid):
			m["hidden"].add(uid)
			return ok()
	return fail(404, "No such message")


def user_delete_user_message(r):
	me, other = r.get("msgfromid"), r.get("msgtoid")
	n = 0
	for m in STATE["messages"]:
		if visible(m, me) and other in (m["from"], m["to"]):
			m["hidden"].add(me)
			n += 1
	return ok() if n else fail(404, "No messages with this user")


def user_sign_up(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	name, phone, email = r.get("name").strip(), r.get("phone").strip(), r.get("email").strip()
	if not name or not (phone or email):
		return fail(400, "Please give your name and a phone number or email")
	uid = r.get("uid") if user_or_none(r.get("uid")) else ""
	row = {"mid": ev["mid"], "uid": uid, "name": name, "phone": phone, "email": email,
		"company": r.get("company"), "post": r.get("post")}
	for i, s in enumerate(STATE["signups"]):
		if s["mid"] == ev["mid"] and ((uid and s["uid"] == uid) or (not uid and s["email"] == email and email)):
			STATE["signups"][i] = row
			return ok(ems_msg="Your registration was updated")
	STATE["signups"].append(row)
	return ok(ems_msg="Thank you, you are registered for " + ev["name"])


# --- meet ---

def meet_public_list(r):
	rows, total = pages([event_row(r, ev) for ev in DATA["events"]], r.get("page"))
	return ok(meet_list=rows, total_page=total)


def meet_my(r):
	uid = r.get("uid")
	mids = [s["mid"] for s in STATE["signups"] if uid and s["uid"] == uid]
	rows, total = pages([event_row(r, ev) for ev in DATA["events"] if ev["mid"] in mids], r.get("page"))
	return ok(meet_list=rows, total_page=total)


def meet_permission(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	if ev["privacy"] in ("0", "2"):
		return ok()
	u = user_or_none(r.get("uid"))
	if u is None:
		return fail(401, "Please log in first")
	if registered(ev["mid"], u["uid"]):
		return ok()
	return fail(401, "You have not registered for this event")


def meet_home(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	t = now()
	ordered = sorted(ev["sessions"], key=lambda s: session_start(ev, s))
	current = [session_row(r, ev, s) for s in ordered
		if session_start(ev, s) <= t < day_time(ev["start_day"] + s["day"], s["end"])]
	coming = [session_row(r, ev, s) for s in ordered if session_start(ev, s) > t][:5]
	return ok(ads_list=[{"across_image": r.url(a["image"]), "link": r.url(a["link"])} for a in ev["ads"]],
		current_schedules=current, upcoming_schedules=coming,
		survey_list=survey_rows(ev, r.get("uid")), meet_host=r.url(ev["host_image"]), theme_path=theme_url(r, ev),
		noSchedules=0 if ev["sessions"] else 1, noSurvey=0 if ev["surveys"] else 1)


def meet_menu(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	sections = []
	for sec in DATA["event_menu"]:
		items = [menu_item(m) for m in sec["menu_list"] if m["action"] not in ev["no_menu"]]
		sections.append({"section": sec["section"], "menu_list": items})
	cal = [{"calendar_id": day(ev["start_day"] + i).strftime("%Y%m%d"),
		"calendar": day(ev["start_day"] + i).strftime("%Y-%m-%d")} for i in range(ev["days"])]
	return ok(menu_section=sections, calendar=cal)


def meet_content(r):
	ev = event_of(r)
	if ev is None:
		return page_html("Not found", "<p>No such event.</p>")
	row = event_row(r, ev)
	return page_html(ev["name"], "<img src=\"%s\" width=\"96\">%s<p>%s, %s</p>" % (
		html.escape(row["logo"]), ev["intro"], html.escape(ev["addr"]), html.escape(ev["hotel"])))


# --- schedule ---

def schedule_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(403, "No such event")
	cal = r.get("calendarId")
	offsets = {day(ev["start_day"] + i).strftime("%Y%m%d"): i for i in range(ev["days"])}
	d = offsets.get(cal, 0)
	items = sorted([s for s in ev["sessions"] if s["day"] == d], key=lambda s: s["start"])
	rows, total = pages([session_row(r, ev, s) for s in items], r.get("page"))
	return ok(schedules_list=rows, total_page=total)


def schedule_info(r):
	found = SESSIONS.get(r.get("scheduleId"))
	if found is None:
		return fail(404, "No such session")
	ev, s = found
	info = session_row(r, ev, s)
	info["personList"] = [person_row(r, p) for p in (person_of(ev, pid) for pid in s["speakers"]) if p]
	return ok(schedule_info=info)


def schedule_detail(r):
	found = SESSIONS.get(r.get("scheduleId"))
	if found is None:
		return page_html("Not found", "<p>No such session.</p>")
	ev, s = found
	row = session_row(r, ev, s)
	names = [person_row(r, p)["name"] for p in (person_of(ev, pid) for pid in s["speakers"]) if p]
	body = "<h2>%s</h2><p>%s %s-%s, %s</p>%s<p>%s</p>" % (html.escape(s["title"]), row["calendar"], s["start"],
		s["end"], html.escape(row["map_name"]), s["content"], html.escape(", ".join(names)))
	# the session's comments (commentType "1", posted from the session's detail screen), newest first
	said = sorted((c for c in STATE["comments"] if c["type"] == "1" and c["schedule"] == s["id"]), key=lambda c: c["time"], reverse=True)
	if said:
		body += "<h3>Comments</h3><ul>%s</ul>" % "".join("<li><b>%s</b> %s: %s</li>" % (html.escape(x["name"]),
			x["publish_time"], html.escape(x["comment"])) for x in (comment_row(r, c) for c in said))
	return page_html(s["title"], body)


# --- participants ---

def participants_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	cate = r.get("cateId")
	rows = [person_row(r, p) for p in people(ev) if not cate or p["cate"] == cate]
	rows.sort(key=lambda x: x["name"].lower())
	return ok(member_list=rows, total_page=1)


def person_docs(r, ev, pid):
	return [{"id": d["id"], "docname": d["doc_name"], "name": d["doc_name"], "docfile": r.url(d["file"])}
		for d in ev["documents"] if d["pid"] == pid]


def person_sessions(r, ev, pid):
	return [session_row(r, ev, s) for s in sorted(ev["sessions"], key=lambda s: session_start(ev, s)) if pid in s["speakers"]]


def participants_info(r):
	ev = event_of(r)
	p = person_of(ev, r.get("pid")) if ev else None
	if p is None:
		return fail(404, "No such person")
	return ok(person_info=person_row(r, p), scheduleList=person_sessions(r, ev, p["pid"]),
		documentList=person_docs(r, ev, p["pid"]))


def participants_page(r):
	ev = event_of(r)
	p = person_of(ev, r.get("pid")) if ev else None
	if p is None:
		return page_html("Not found", "<p>No such person.</p>")
	row = person_row(r, p)
	links = "".join("<li><a href=\"javascript:AndroidWebAppInterface.HtmlAppScheduleView('%s')\">%s %s %s</a></li>" % (
		html.escape(json.dumps({k: s[k] for k in ("id", "map_name", "calendar", "typeName", "type")})),
		s["calendar"], s["start_time"], html.escape(s["title"])) for s in person_sessions(r, ev, p["pid"]))
	docs = "".join("<li><a href=\"javascript:AndroidWebAppInterface.HtmlAppDocumentView('%s')\">%s</a></li>" % (
		html.escape(json.dumps({"docfile": d["docfile"], "docname": d["docname"]})), html.escape(d["docname"]))
		for d in person_docs(r, ev, p["pid"]))
	body = ("<img src=\"%s\" width=\"64\"><h2>%s</h2><p>%s, %s</p><p>%s</p>"
		"<p><a href=\"javascript:AndroidWebAppInterface.HtmlAppAddFriend('%s')\">Add friend</a> | "
		"<a href=\"javascript:AndroidWebAppInterface.HtmlAppSendMessage('%s')\">Send message</a></p>"
		"<h3>Sessions</h3><ul>%s</ul><h3>Documents</h3><ul>%s</ul>") % (
		html.escape(row["avatar"]), html.escape(row["name"]), html.escape(row["position"]), html.escape(row["company"]),
		html.escape(row["description"]), row["uid"], row["uid"], links, docs)
	return page_html(row["name"], body)


# --- exhibitors, sponsors, news, maps, documents ---

def exhibitor_row(r, ev, e):
	return {"eid": e["eid"], "eNum": e["eNum"], "name": e["name"], "cate_name": e["cate_name"],
		"logo": r.url(e["logo"]), "content": r.url("/public/pages/exhibitor-%s-%s.html" % (ev["mid"], e["eid"]))}


def exhibitor_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(403, "No such event")
	items = sorted(ev["exhibitors"], key=lambda e: (e["cate_name"], e["eNum"]))
	return ok(exhibitor_list=[exhibitor_row(r, ev, e) for e in items])


def exhibitor_detail(r):
	ev = event_of(r)
	e = next((x for x in ev["exhibitors"] if x["eid"] == r.get("eid")), None) if ev else None
	if e is None:
		return fail(404, "No such exhibitor")
	info = exhibitor_row(r, ev, e)
	info.update({"phone": e["phone"], "address": e["address"], "email": e["email"], "eWebsite": e["eWebsite"],
		"mapFile": r.url(map_of(ev, e["map"])["file"]), "pid": e["pid"]})
	products = [{"esinfo": p["esinfo"], "espic": r.url(p["espic"]), "esurl": r.url(p["esurl"])} for p in e["products"]]
	return ok(exhibitor_info=info, exhibitor_es_info=products)


def sponsor_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	items = sorted(ev["sponsors"], key=lambda s: s["cate_id"])
	rows, total = pages([{"id": s["id"], "name": s["name"], "cate_id": s["cate_id"], "cate_name": s["cate_name"],
		"logo": r.url(s["logo"])} for s in items], r.get("page"))
	return ok(sponsor_list=rows, total_page=total)


def sponsor_detail(r):
	ev = event_of(r)
	s = next((x for x in ev["sponsors"] if x["id"] == r.get("sponsorId")), None) if ev else None
	if s is None:
		return page_html("Not found", "<p>No such sponsor.</p>")
	return page_html(s["name"], "<img src=\"%s\" width=\"96\"><h2>%s</h2><p>%s sponsor</p>%s" % (
		html.escape(r.url(s["logo"])), html.escape(s["name"]), html.escape(s["cate_name"]), s["body"]))


def news_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	items = sorted(ev["news"], key=lambda n: n["day"], reverse=True)
	rows, total = pages([{"id": n["id"], "title": n["title"],
		"publish_time": day(ev["start_day"] + n["day"]).strftime("%Y-%m-%d"),
		"count": str(STATE["news_views"].get((ev["mid"], n["id"]), 0)),
		"news_url": r.url("/api/news/get_news_detail?mid=%s&newsId=%s" % (ev["mid"], n["id"]))} for n in items], r.get("page"))
	return ok(news_list=rows, total_page=total)


def news_detail(r):
	ev = event_of(r)
	n = next((x for x in ev["news"] if x["id"] == r.get("newsId")), None) if ev else None
	if n is None:
		return page_html("Not found", "<p>No such article.</p>")
	key = (ev["mid"], n["id"])
	STATE["news_views"][key] = STATE["news_views"].get(key, 0) + 1
	return page_html(n["title"], "<h2>%s</h2><p>%s</p>%s" % (html.escape(n["title"]),
		day(ev["start_day"] + n["day"]).strftime("%Y-%m-%d"), n["body"]))


def map_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	rows, total = pages([{"id": m["id"], "name": m["name"], "addr": m["addr"], "file": r.url(m["file"])} for m in ev["maps"]], r.get("page"))
	return ok(map_list=rows, total_page=total)


def document_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	rows, total = pages([{"id": d["id"], "doc_name": d["doc_name"], "name": d["doc_name"], "doc_cate_name": d["doc_cate_name"],
		"doc_file": r.url(d["file"])} for d in ev["documents"]], r.get("page"))
	return ok(document_list=rows, total_page=total)


# --- photos, surveys, comments, feedback ---

def photo_wall(r):
	ev = event_of(r)
	if ev is None:
		return page_html("Not found", "<p>No such event.</p>")
	imgs = "".join("<a href=\"javascript:AndroidWebAppInterface.HtmlAppPhotoView('%s')\"><img src=\"%s\" width=\"96\"></a> " % (
		html.escape(r.url(p)), html.escape(r.url(p))) for p in STATE["photos"][ev["mid"]])
	return page_html("Photo wall", "<h2>%s</h2><p>%d photos</p>%s" % (html.escape(ev["name"]), len(STATE["photos"][ev["mid"]]), imgs))


def survey_list(r):
	ev = event_of(r)
	if ev is None:
		return fail(404, "No such event")
	rows, total = pages(survey_rows(ev, r.get("uid")), r.get("page"))
	return ok(survey_list=rows, total_page=total)


def survey_detail(r):
	ev = event_of(r)
	s = next((x for x in ev["surveys"] if x["id"] == r.get("surveyId")), None) if ev else None
	if s is None:
		return page_html("Not found", "<p>No such survey.</p>")
	uid = r.get("uid") if user_or_none(r.get("uid")) else ""
	if s["sPrivacy"] == 1 and not uid:
		return page_html(s["name"], "<p>Please log in to answer this survey.</p>")
	votes = STATE["votes"].setdefault((ev["mid"], s["id"]), {})
	note = ""
	if r.method == "POST":
		answers = [r.get("q%d" % i) for i in range(len(s["questions"]))]
		if all(answers):
			votes[uid or "guest-%s" % new_id()] = answers
			note = "<p>Thank you, your answers were saved.</p>"
		else:
			note = "<p>Please answer every question.</p>"
	if uid and uid in votes or note.startswith("<p>Thank"):
		res = ""
		for i, q in enumerate(s["questions"]):
			counts = ["%s: %d" % (html.escape(o), sum(1 for a in votes.values() if a[i] == o)) for o in q["options"]]
			res += "<h3>%s</h3><p>%s</p>" % (html.escape(q["q"]), ", ".join(counts))
		return page_html(s["name"], "<h2>%s</h2>%s%s" % (html.escape(s["name"]), note, res))
	qs = ""
	for i, q in enumerate(s["questions"]):
		opts = "".join("<label><input type=\"radio\" name=\"q%d\" value=\"%s\">%s</label><br>" % (i, html.escape(o), html.escape(o)) for o in q["options"])
		qs += "<h3>%s</h3>%s" % (html.escape(q["q"]), opts)
	action = "/api/survey/get_survey_detail?mid=%s&uid=%s&surveyId=%s&sPrivacy=%s" % (ev["mid"], uid, s["id"], s["sPrivacy"])
	return page_html(s["name"], "<h2>%s</h2>%s<form method=\"post\" action=\"%s\">%s<input type=\"submit\" value=\"Send\"></form>" % (
		html.escape(s["name"]), note, html.escape(action), qs))


def comment_commit(r):
	u = user_or_none(r.get("uid"))
	text = r.get("comment")
	if u is None:
		return fail(403, "Please log in first")
	if not text.strip():
		return fail(400, "The comment is empty")
	ctype = r.get("commentType", "0")
	parent = r.get("parentId", "0") or "0"
	sched = r.get("scheduleId") or r.get("schelduleId")
	mid = r.get("mid")
	if ctype == "1":
		found = SESSIONS.get(sched)
		if found is None:
			return fail(404, "No such session")
		mid = found[0]["mid"]
	elif mid not in EVENTS:
		return fail(404, "No such event")
	if parent != "0" and not any(c["id"] == parent for c in STATE["comments"]):
		return fail(404, "No such comment")
	STATE["comments"].append({"id": new_id(), "uid": u["uid"], "mid": mid, "parent": parent, "type": ctype,
		"schedule": sched if ctype == "1" else "", "text": text, "time": now(), "views": 0})
	return ok()


def comments_list(r):
	ctype, parent, mid = r.get("commentType", "0"), r.get("parentId", "0") or "0", r.get("mid")
	sched = r.get("scheduleId") or r.get("schelduleId")
	items = [c for c in STATE["comments"] if c["type"] == ctype and c["parent"] == parent
		and (not mid or c["mid"] == mid) and (not sched or c["schedule"] == sched)]
	if parent == "0":
		items.sort(key=lambda c: c["time"], reverse=True)
	else:
		items.sort(key=lambda c: c["time"])
		for c in STATE["comments"]:
			if c["id"] == parent:
				c["views"] += 1
	rows, total = pages([comment_row(r, c) for c in items], r.get("page"))
	return ok(comment_list=rows, total_page=total)


def comment_delete(r):
	uid, cid = r.get("uid"), r.get("commentId")
	c = next((x for x in STATE["comments"] if x["id"] == cid), None)
	if c is None:
		return fail(404, "No such comment")
	if c["uid"] != uid:
		return fail(403, "You can only delete your own comments")
	STATE["comments"] = [x for x in STATE["comments"] if x["id"] != cid and x["parent"] != cid]
	return ok()


def feedback(r):
	form = ("<form method=\"post\"><p>Your feedback</p><textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea>"
		"<p>Contact (optional)</p><input name=\"contact\"><br><input type=\"submit\" value=\"Send\"></form>")
	if r.method == "POST":
		if not r.get("content").strip():
			return page_html("Feedback", "<p>Please write something.</p>" + form)
		STATE["feedback"].append({"uid": r.get("uid"), "content": r.get("content"), "contact": r.get("contact"), "time": now()})
		return page_html("Feedback", "<p>Thank you, your feedback was sent (%d received so far).</p>" % len(STATE["feedback"]))
	return page_html("Feedback", form)


ROUTES = {
	"/api/app/menu": app_menu,
	"/api/app/about": app_about,
	"/api/app/get_start_image": app_start_image,
	"/api/app/get_app_version": app_version,
	"/api/app/get_app_info": app_info,
	"/api/login/join": login_join,
	"/api/login/login": login_login,
	"/api/user/get_user_info": user_get_info,
	"/api/user/update_user_info": user_update_info,
	"/api/user/change_user_password": user_change_password,
	"/api/user/upload_user_avatar": user_upload_avatar,
	"/api/user/upload_meet_photo_wall": user_upload_photo,
	"/api/user/update_device_token": user_device_token,
	"/api/user/get_friends_list": user_friends_list,
	"/api/user/add_friend": user_add_friend,
	"/api/user/friend_remove": user_friend_remove,
	"/api/user/check_user_friendship": user_check_friendship,
	"/api/user/get_user_friend_info": user_friend_info,
	"/api/user/send_message": user_send_message,
	"/api/user/get_message_list": user_message_list,
	"/api/user/get_message_detail": user_message_detail,
	"/api/user/get_unReadMsg_count": user_unread_count,
	"/api/user/delete_message": user_delete_message,
	"/api/user/delete_user_message": user_delete_user_message,
	"/api/user/set_meet_sign_up": user_sign_up,
	"/api/meet/meet_register": user_sign_up,
	"/api/meet/get_public_meet_list": meet_public_list,
	"/api/meet/get_my_meet": meet_my,
	"/api/meet/get_meet_permission": meet_permission,
	"/api/meet/get_meet_home": meet_home,
	"/api/meet/get_meet_menu": meet_menu,
	"/api/meet/get_meet_content": meet_content,
	"/api/schedule/get_schedules_list": schedule_list,
	"/api/schedule/get_schedule_info": schedule_info,
	"/api/schedule/get_schedule_detail": schedule_detail,
	"/api/participants/get_participants_list": participants_list,
	"/api/participants/get_participants_info": participants_info,
	"/api/participants/getParticipantsInfo": participants_page,
	"/api/exhibitor/get_exhibitor_list": exhibitor_list,
	"/api/exhibitor/get_exhibitor_detail": exhibitor_detail,
	"/api/sponsor/get_sponsors_list": sponsor_list,
	"/api/sponsor/get_sponsor_detail": sponsor_detail,
	"/api/news/get_news_list": news_list,
	"/api/news/get_news_detail": news_detail,
	"/api/map/get_maps_list": map_list,
	"/api/document/get_document_list": document_list,
	"/api/photo/wall": photo_wall,
	"/api/survey/get_survey_list": survey_list,
	"/api/survey/get_survey_detail": survey_detail,
	"/api/comment/comment_commit": comment_commit,
	"/api/comment/get_comments_list": comments_list,
	"/api/comment/delete_comment": comment_delete,
	"/api/feedback/send_feedback": feedback,
}


# ---------- files: placeholder art made on request ----------

def png(name, size=64):
	# solid colour, the colour taken from the name
	rgb = hashlib.md5(name.encode("utf-8")).digest()[:3]
	raw = b"".join(b"\x00" + rgb * size for _ in range(size))

	def chunk(kind, body):
		return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def pdf(title):
	text = title.replace("\\", "").replace("(", "").replace(")", "")
	stream = ("BT /F1 18 Tf 72 720 Td (%s) Tj ET" % text).encode("latin-1", "replace")
	objs = [b"<< /Type /Catalog /Pages 2 0 R >>",
		b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
		b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
		b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
		b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
	out = b"%PDF-1.4\n"
	offsets = []
	for i, o in enumerate(objs):
		offsets.append(len(out))
		out += b"%d 0 obj\n" % (i + 1) + o + b"\nendobj\n"
	xref = len(out)
	out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
	out += b"".join(b"%010d 00000 n \n" % off for off in offsets)
	out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
	return out


def skin_zip(name):
	# unpacked into the app's cache dir: skin/<name>/SkinConfig.txt and the event menu icons
	# skin/<name>/<icon>_0.png (normal), _1.png (selected); standskin also holds the app menu
	# icons standskin/main/<icon>_0.png, _1.png
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
		z.writestr("skin/%s/SkinConfig.txt" % name, json.dumps(DATA["skins"][name], indent=1))
		icons = set(m["icon"] for sec in DATA["event_menu"] for m in sec["menu_list"])
		for icon in sorted(icons):
			for st in ("0", "1"):
				z.writestr("skin/%s/%s_%s.png" % (name, icon, st), png("%s/%s_%s" % (name, icon, st), 32))
		if name == "standskin":
			for m in DATA["app"]["menu"]:
				for st in ("0", "1"):
					z.writestr("standskin/main/%s_%s.png" % (m["icon"], st), png("main/%s_%s" % (m["icon"], st), 32))
	return buf.getvalue()


def public_file(path):
	# (content type, bytes) for a /public/ path, or None
	if path in UPLOADS:
		return UPLOADS[path]
	if path.startswith("/public/uploads/theme/ios/") and path.endswith(".zip"):
		name = path.rsplit("/", 1)[1][:-4]
		return ("application/zip", skin_zip(name)) if name in DATA["skins"] else None
	if path.startswith("/public/pages/exhibitor-") and path.endswith(".html"):
		mid, eid = path[len("/public/pages/exhibitor-"):-5].split("-", 1)
		ev = EVENTS.get(mid)
		e = next((x for x in ev["exhibitors"] if x["eid"] == eid), None) if ev else None
		if e is None:
			return None
		return ("text/html; charset=utf-8", page_html(e["name"], "<h2>%s</h2><p>Stand %s</p>%s" % (
			html.escape(e["name"]), e["eNum"], e["body"])).encode("utf-8"))
	if path not in FILES:
		return None
	if path.endswith(".pdf"):
		return ("application/pdf", pdf(os.path.basename(path)[:-4].replace("-", " ")))
	if path.endswith(".png"):
		return ("image/png", png(path))
	return None


# ---------- HTTP ----------

def dec(s):
	# form values arrive as UTF-8, or as ISO-8859-1 from UrlEncodedFormEntity without a charset
	raw = s.encode("latin-1")
	try:
		return raw.decode("utf-8")
	except UnicodeDecodeError:
		return s


def parse_form(text, into):
	for k, v in urllib.parse.parse_qsl(text, keep_blank_values=True, encoding="latin-1"):
		into[dec(k)] = dec(v)   # a later value wins


def parse_multipart(body, ctype, params, files):
	boundary = None
	for part in ctype.split(";"):
		part = part.strip()
		if part.lower().startswith("boundary="):
			boundary = part[9:].strip('"')
	if not boundary:
		return
	for chunk in body.split(b"--" + boundary.encode("latin-1")):
		if chunk in (b"", b"--", b"--\r\n", b"\r\n") or chunk.startswith(b"--"):
			continue
		head, _, data = chunk.lstrip(b"\r\n").partition(b"\r\n\r\n")
		if data.endswith(b"\r\n"):
			data = data[:-2]
		headers = {}
		for line in head.decode("latin-1").split("\r\n"):
			k, _, v = line.partition(":")
			headers[k.strip().lower()] = v.strip()
		disp = headers.get("content-disposition", "")
		attrs = {}
		for item in disp.split(";")[1:]:
			k, _, v = item.strip().partition("=")
			attrs[k.lower()] = v.strip('"')
		name = attrs.get("name", "")
		if "filename" in attrs:
			files[name] = (attrs["filename"], headers.get("content-type", ""), data)
		else:
			params[name] = dec(data.decode("latin-1"))


class Handler(BaseHTTPRequestHandler):
	server_version = "MeetMeStub/1"

	def read_body(self):
		if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
			out = b""
			while True:
				size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
				if size == 0:
					self.rfile.readline()
					return out
				out += self.rfile.read(size)
				self.rfile.readline()
		n = int(self.headers.get("Content-Length") or 0)
		return self.rfile.read(n) if n else b""

	def answer(self, status, ctype, data):
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(data)))
		self.send_header("Cache-Control", "no-cache")
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(data)

	def handle_any(self):
		url = urllib.parse.urlsplit(self.path)
		path = url.path.rstrip("/") or "/"
		params, files = {}, {}
		parse_form(url.query, params)
		body = self.read_body() if self.command == "POST" else b""
		ctype = self.headers.get("Content-Type", "")
		if ctype.lower().startswith("multipart/form-data"):
			parse_multipart(body, ctype, params, files)
		elif body:
			parse_form(body.decode("latin-1"), params)
		with LOCK:
			if path in ROUTES:
				result = ROUTES[path](Req(self, params, files))
				if isinstance(result, dict):
					self.answer(200, "application/json; charset=utf-8", json.dumps(result).encode("ascii"))
				else:
					self.answer(200, "text/html; charset=utf-8", result.encode("utf-8"))
				return
			found = public_file(path) if path.startswith("/public/") else None
		if found:
			self.answer(200, found[0], found[1])
		else:
			self.answer(404, "application/json; charset=utf-8", json.dumps(fail(404, "Not found: " + path)).encode("ascii"))

	do_GET = do_POST = do_HEAD = handle_any

	def log_message(self, fmt, *args):
		sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
	ap = argparse.ArgumentParser()
	ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
	ap.add_argument("--host", default="127.0.0.1")
	ap.add_argument("--http-port", type=int, default=80)
	ap.add_argument("--https-port", type=int, default=443)
	ap.add_argument("--cert")
	ap.add_argument("--key")
	a = ap.parse_args()
	load(a.data)
	servers = [ThreadingHTTPServer((a.host, a.http_port), Handler)]
	if a.cert and a.key:
		tls = ThreadingHTTPServer((a.host, a.https_port), Handler)
		ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
		ctx.load_cert_chain(a.cert, a.key)
		tls.socket = ctx.wrap_socket(tls.socket, server_side=True)
		servers.append(tls)
	for s in servers[1:]:
		threading.Thread(target=s.serve_forever, daemon=True).start()
	sys.stderr.write("serving on %s:%d%s\n" % (a.host, a.http_port, " and https %d" % a.https_port if len(servers) > 1 else ""))
	sys.stderr.flush()
	servers[0].serve_forever()


if __name__ == "__main__":
	main()
