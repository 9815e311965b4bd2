#!/usr/bin/env python3
"""Stand-in for the two servers that the app calls and that can't be had here: the maker's
app-list server (StartActivity.apiUrl) and the betting API (ApiConstants.API_URL).

    python3 stubs/server.py PORT

serves both on 127.0.0.1:PORT. Matches, teams, the tournament, the apps and every result come
from data.json beside this file, read again at each request, so that a result is declared by
editing it. Times there are "yyyy-MM-dd HH:mm:ss" or relative to now ("+2d", "-3h", "+30m").
Users are known by their device token (a new token is a new user); they and their predictions
live in memory while the server runs.
"""
import json
import os
import re
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FMT = "%Y-%m-%d %H:%M:%S"
UNITS = {"d": "days", "h": "hours", "m": "minutes"}
MATCH_TYPES = range(1, 7)
users = {}        # token -> {"id", "name"}
predictions = []  # one dict a prediction
lock = threading.Lock()


def when(value, now):
    relative = re.fullmatch(r"([+-]\d+)([dhm])", value)
    if relative:
        return now + timedelta(**{UNITS[relative.group(2)]: int(relative.group(1))})
    return datetime.strptime(value, FMT)


def flag(value):
    return "true" if value else "false"


class World:
    """The data file at one moment, and the rules that the predictions are judged by."""

    def __init__(self, host):
        with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
            self.data = json.load(f)
        self.host = host
        self.now = datetime.now().replace(microsecond=0)
        self.teams = self.data["teams"]
        self.types = self.data["betting_types"]
        self.matches = {str(m["id"]): m for m in self.data["matches"]}
        self.tournament = self.data["tournament"]

    def url(self, path):
        return "http://%s%s" % (self.host, path) if path.startswith("/") else path

    def team_json(self, team_id):
        team = self.teams[team_id]
        return {"id": team_id, "name": team["name"], "logo": self.url(team["logo"]), "players": team["players"]}

    def player_name(self, team_id, player_id):
        players = self.teams.get(team_id, {}).get("players", [])
        return next((p["name"] for p in players if p["id"] == player_id), "")

    def team_name(self, team_id):
        return self.teams.get(team_id, {}).get("name", "")

    def window(self, type_id, match_id):
        """(start, end, declared) of a match or of the tournament."""
        if type_id in MATCH_TYPES:
            match = self.matches[match_id]
            return (when(match["participation_start"], self.now), when(match["participation_end"], self.now),
                    int(match["result_status"]) != 3)
        return when(self.tournament["start"], self.now), when(self.tournament["end"], self.now), bool(self.best(type_id))

    def is_open(self, type_id, match_id):
        start, end, declared = self.window(type_id, match_id)
        return start <= self.now < end and not declared

    def best(self, type_id):
        return self.tournament["best_batsman" if type_id == 7 else "best_bowler"]

    def result(self, p):
        """"win" or "loss" once the result of the prediction's type is declared, else ""."""
        t = p["type"]
        if t in MATCH_TYPES:
            m = self.matches[p["match_id"]]
            if int(m["result_status"]) != 1:
                return ""
            if t == 1:
                won = p["team_id"] == m["toss_winner_team_id"]
            elif t == 2:
                won = p["team_id"] == m["winner_team"]
            elif t == 3:
                scores = {m["team_1"]: str(m["team_1_score"]), m["team_2"]: str(m["team_2_score"])}
                entered = [(p["team_1_id"], p["team_1_score"]), (p["team_2_id"], p["team_2_score"])]
                won = all(scores.get(team) == score for team, score in entered if score != "")
            elif t == 6:
                won = p["player_id"] == m["man_of_the_match"]
            else:
                won = p["player_id"] in [e["player_id"] for e in m["highest_run" if t == 4 else "highest_wickets"]]
        else:
            best = self.best(t)
            if not best:
                return ""
            won = p["player_id"] == best["player_id"]
        return "win" if won else "loss"

    def points(self, p):
        return int(self.types[str(p["type"])]["reward"]) if self.result(p) == "win" else 0

    def details(self, p):
        first_team = p["team_1_id"] if p["type"] == 3 else p["team_id"]
        return {"id": str(p["id"]), "allow_to_edit": flag(self.is_open(p["type"], p["match_id"])),
                "result": self.result(p), "team_name": self.team_name(first_team),
                "team_2_name": self.team_name(p["team_2_id"]), "team_1_score": p["team_1_score"],
                "team_2_score": p["team_2_score"], "player_name": self.player_name(first_team, p["player_id"])}

    def title(self, p):
        if p["type"] in MATCH_TYPES:
            m = self.matches[p["match_id"]]
            return "%s vs %s" % (self.team_name(m["team_1"]), self.team_name(m["team_2"]))
        return self.tournament["name"]

    def standings(self):
        totals = {u["id"]: sum(self.points(p) for p in predictions if p["user"] == u["id"]) for u in users.values()}
        return {uid: (1 + sum(1 for other in totals.values() if other > total), total) for uid, total in totals.items()}


def find(user, type_id, match_id):
    return next((p for p in predictions if (p["user"], p["type"], p["match_id"]) == (user["id"], type_id, match_id)), None)


def success(data, message=""):
    return {"status": "success", "message": message, "data": data}


def fail(message):
    return {"status": "fail", "message": message}


def betting_list(world, user, params):
    rows = []
    for m in world.data["matches"]:
        match_id = str(m["id"])
        start, end, declared = world.window(1, match_id)
        tab = "pending" if end <= world.now and not declared else "upcoming" if world.now < start else \
            "live" if world.now < end and not declared else "result"
        for t in MATCH_TYPES:
            rows.append({"title": world.title({"type": t, "match_id": match_id}), "match_id": match_id,
                         "batting_type_id": str(t), "batting_type_name": world.types[str(t)]["name"],
                         "batting_type_reward": str(world.types[str(t)]["reward"]), "tab_type": tab})
    start, end, _ = world.window(7, None)
    for t in (7, 8):
        rows.append({"title": world.tournament["name"], "batting_type_id": str(t),
                     "batting_type_name": world.types[str(t)]["name"], "batting_type_reward": str(world.types[str(t)]["reward"]),
                     "start_date": start.strftime(FMT), "end_date": end.strftime(FMT),
                     "remain_to_start": flag(world.now < start), "end_date_exceed": flag(world.now >= end)})
    return success(rows)


def match_detail(world, user, params):
    match_id, type_id = params.get("match_id", ""), int(params.get("betting_type_id") or 0)
    if match_id not in world.matches or type_id not in MATCH_TYPES:
        return fail("Unknown match or prediction type")
    m = world.matches[match_id]
    start, end, declared = world.window(type_id, match_id)
    p = find(user, type_id, match_id)
    players = lambda key, unit: json.dumps([{"player_name": world.player_name(e["team_id"], e["player_id"]),
                                             "team_name": world.team_name(e["team_id"]), unit: str(e[unit])} for e in m[key]])
    mom_team = next((t for t in (m["team_1"], m["team_2"]) if world.player_name(t, m["man_of_the_match"])), "")
    detail = {"date": end.strftime("%d %b %Y"), "time": end.strftime("%H:%M"), "location": m["location"],
              "participation_end": end.strftime(FMT), "result_status": str(m["result_status"]),
              "toss_winner_team_id": m["toss_winner_team_id"], "winner_team": m["winner_team"],
              "team_1_score": str(m["team_1_score"]), "team_2_score": str(m["team_2_score"]),
              "highest_run": players("highest_run", "run"), "highest_wickets": players("highest_wickets", "wicket"),
              "man_of_the_match": json.dumps({"team_name": world.team_name(mom_team),
                                              "player_name": world.player_name(mom_team, m["man_of_the_match"])}),
              "team_1": world.team_json(m["team_1"]), "team_2": world.team_json(m["team_2"])}
    allowed = {"is_allow": flag(world.is_open(type_id, match_id)), "is_before": flag(world.now < start),
               "is_after": flag(world.now >= end), "is_match_finished": flag(declared),
               "participation_start": start.strftime(FMT)}
    names = {u["id"]: u["name"] for u in users.values()}
    return success({"is_participated": flag(p), "allowed_to_participate": json.dumps(allowed),
                    "participation_details": world.details(p) if p else {},
                    "participant_details": [{"name": names[q["user"]]} for q in predictions
                                            if (q["type"], q["match_id"]) == (type_id, match_id)],
                    "match_detail": json.dumps(detail),
                    "points": {"point": str(world.points(p))} if p and world.points(p) else {}})


def participation_data(world, user, params):
    type_id = int(params.get("betting_type_id") or 0)
    if type_id not in (7, 8):
        return fail("Unknown prediction type")
    start, end, declared = world.window(type_id, None)
    p = find(user, type_id, None)
    best = world.best(type_id)
    return success({"is_participated": flag(p),
                    "allowed_to_participate": {"is_allow": flag(world.is_open(type_id, None)),
                                               "is_before": flag(world.now < start), "is_after": flag(world.now >= end),
                                               "is_contest_over": flag(declared), "participation_start": start.strftime(FMT)},
                    "contest_details": {"end_date": end.strftime(FMT)},
                    "participation_details": world.details(p) if p else {},
                    "best_players": {"score": str(best["score"]), "team_name": world.team_name(best["team_id"]),
                                     "player_name": world.player_name(best["team_id"], best["player_id"])} if best else {},
                    "points": {"point": str(world.points(p))} if p and world.points(p) else {},
                    "all_players": {"team_%d" % (i + 1): world.team_json(t)
                                    for i, t in enumerate(world.tournament["teams"])}})


def submit_choice(world, user, params):
    type_id = int(params.get("betting_type_id") or 0)
    match_id = params.get("match_id") if type_id in MATCH_TYPES else None
    if str(type_id) not in world.types or (type_id in MATCH_TYPES and match_id not in world.matches):
        return fail("Unknown match or prediction type")
    if not world.is_open(type_id, match_id):
        return fail("Participation is closed")
    teams = [world.matches[match_id]["team_1"], world.matches[match_id]["team_2"]] if match_id else world.tournament["teams"]
    choice = {k: params.get(k, "") for k in ("team_id", "player_id", "team_1_id", "team_1_score", "team_2_id", "team_2_score")}
    if type_id in (1, 2) and choice["team_id"] not in teams:
        return fail("Please select any team")
    if type_id == 3:
        scores = [choice["team_1_score"], choice["team_2_score"]]
        if sorted([choice["team_1_id"], choice["team_2_id"]]) != sorted(teams) or \
                not any(scores) or not all(s.isdigit() for s in scores if s):
            return fail("Please enter valid Score for atleast one Team.")
    if type_id >= 4 and not (choice["team_id"] in teams and world.player_name(choice["team_id"], choice["player_id"])):
        return fail("Please select any one player")
    p = find(user, type_id, match_id)
    if params.get("prediction_id", "0") != (str(p["id"]) if p else "0"):
        return fail("You have already participated" if p else "Unknown prediction")
    if not p:
        p = {"id": len(predictions) + 1, "user": user["id"], "type": type_id, "match_id": match_id}
        predictions.append(p)
    p.update(choice)
    return success({"prediction_id": str(p["id"]), "participation_details": world.details(p), "allow_to_edit": "true"},
                   "Your choice is recorded")


def profile(world, user, params):
    rank, points = world.standings()[user["id"]]
    return success({"points": str(points), "rank": str(rank)})


def points_history(world, user, params):
    return success([{"title": "%s - %s" % (world.title(p), world.types[str(p["type"])]["name"]), "point": str(world.points(p))}
                    for p in predictions if p["user"] == user["id"] and world.points(p)])


def rank_list(world, user, params):
    standings = world.standings()
    ranked = sorted(users.values(), key=lambda u: standings[u["id"]])
    return success({"rank": str(standings[user["id"]][0]),
                    "list": [{"rank": str(standings[u["id"]][0]), "name": u["name"], "points": str(standings[u["id"]][1])}
                             for u in ranked]})


ACTIONS = {"betting_list": betting_list, "match_detail": match_detail, "participation_data": participation_data,
           "submit_choice": submit_choice, "profile": profile, "points_history": points_history, "rank_list": rank_list}


def app_list(world, path):
    parts = path.split("/")
    own_package = parts[-3] if len(parts) >= 4 and parts[-1].endswith(".json") else None
    if not own_package:
        return fail("Unknown application")
    apps = [{"Application": dict(app, icon=world.url(app["icon"]))}
            for app in world.data["apps"] if app["package_name"] != own_package]
    return {"status": "success", "apps": apps, "app_info": world.data["app_info"]}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        self.answer(dict(parse_qsl(body)))

    def answer(self, form):
        url = urlparse(self.path)
        if url.path.endswith(".png"):
            name = os.path.join(HERE, os.path.basename(url.path))
            if os.path.isfile(name):
                with open(name, "rb") as f:
                    return self.send(200, "image/png", f.read())
            return self.send(404, "text/plain", b"not found")
        params = dict(parse_qsl(url.query), **form)
        with lock:
            world = World(self.headers.get("Host", "127.0.0.1"))
            if "/getAllApplications/" in url.path:
                reply = app_list(world, url.path)
            elif url.path.endswith("/cricket_betting/index.php") and params.get("action") in ACTIONS:
                token = params.get("token", "")
                if not token:
                    reply = fail("Unknown device")
                else:
                    if token not in users:
                        users[token] = {"id": len(users) + 1, "name": "Player %d" % (len(users) + 1)}
                    reply = ACTIONS[params["action"]](world, users[token], params)
            else:
                return self.send(404, "application/json", json.dumps(fail("Not found")).encode())
        self.send(200, "application/json; charset=utf-8", json.dumps(reply).encode("utf-8"))

    def send(self, code, content_type, body):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("Serving the app list and the betting API on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
