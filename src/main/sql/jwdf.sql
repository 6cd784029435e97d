-- Schema and seed data of the jwdf database (MariaDB). Loaded by scripts/setup-db.sh.
-- Columns are named as the table beans in org.selvovel.framework.db name their fields.
SET NAMES utf8mb4;

DROP TABLE IF EXISTS bs_b_user, bs_b_role, bs_b_menu, bs_b_servlet, bs_c_filter, bs_c_shortcut,
  bs_l_action, bs_r_userrole, bs_r_menuaccess, bs_r_servletaccess, bs_r_menuservlet, bs_r_shortcut;

CREATE TABLE bs_b_user (
  UserId INT AUTO_INCREMENT PRIMARY KEY,
  UserName VARCHAR(50) NOT NULL UNIQUE,
  NickName VARCHAR(50) NOT NULL DEFAULT '',
  LoginPassword VARCHAR(64) NOT NULL DEFAULT '',
  GroupName VARCHAR(100) NOT NULL DEFAULT '',
  UserStatus VARCHAR(2) NOT NULL DEFAULT '0',
  AddUser VARCHAR(50) NOT NULL DEFAULT '',
  RegTime VARCHAR(19) NOT NULL DEFAULT '',
  ActionTime VARCHAR(19) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_b_role (
  RoleName VARCHAR(50) PRIMARY KEY,
  RoleDesc VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_b_menu (
  MenuId INT AUTO_INCREMENT PRIMARY KEY,
  ParentId VARCHAR(20) NOT NULL DEFAULT '00',
  SeqNo INT NOT NULL DEFAULT 0,
  MenuName VARCHAR(50) NOT NULL DEFAULT '',
  HaveSubMenu VARCHAR(2) NOT NULL DEFAULT '0',
  ImageName VARCHAR(100) NOT NULL DEFAULT '',
  LinkPage VARCHAR(255) NOT NULL DEFAULT '',
  MenuDesc VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_b_servlet (
  ServletId INT AUTO_INCREMENT PRIMARY KEY,
  ServletName VARCHAR(100) NOT NULL UNIQUE,
  OperateName VARCHAR(100) NOT NULL DEFAULT '',
  Package VARCHAR(100) NOT NULL DEFAULT '',
  ServletClass VARCHAR(255) NOT NULL DEFAULT '',
  ServletDesc VARCHAR(255) NOT NULL DEFAULT '',
  LogOut VARCHAR(2) NOT NULL DEFAULT '0'
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_c_filter (
  FilterId INT AUTO_INCREMENT PRIMARY KEY,
  FilterType VARCHAR(20) NOT NULL DEFAULT '',
  FilterContent VARCHAR(100) NOT NULL DEFAULT '',
  Reserve VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_c_shortcut (
  ScId INT AUTO_INCREMENT PRIMARY KEY,
  ScName VARCHAR(50) NOT NULL DEFAULT '',
  IconName VARCHAR(100) NOT NULL DEFAULT '',
  LinkPage VARCHAR(255) NOT NULL DEFAULT '',
  MenuId INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_l_action (
  LogId INT AUTO_INCREMENT PRIMARY KEY,
  ServletId INT NOT NULL,
  ServletName VARCHAR(100) NOT NULL DEFAULT '',
  OperateName VARCHAR(100) NOT NULL DEFAULT '',
  ExecuteTime VARCHAR(19) NOT NULL DEFAULT '',
  ExecuteUser VARCHAR(50) NOT NULL DEFAULT '',
  Params TEXT NOT NULL,
  Remark VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_r_userrole (
  UserName VARCHAR(50) NOT NULL,
  RoleName VARCHAR(50) NOT NULL,
  PRIMARY KEY (UserName, RoleName)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_r_menuaccess (
  MenuAccId INT AUTO_INCREMENT PRIMARY KEY,
  Operator VARCHAR(50) NOT NULL,
  OperatorType VARCHAR(2) NOT NULL,
  MenuId INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_r_servletaccess (
  ServletAccId INT AUTO_INCREMENT PRIMARY KEY,
  Operator VARCHAR(50) NOT NULL,
  OperatorType VARCHAR(2) NOT NULL,
  ServletId INT NOT NULL,
  MenuId INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_r_menuservlet (
  MenuId INT NOT NULL,
  ServletId INT NOT NULL,
  PRIMARY KEY (MenuId, ServletId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bs_r_shortcut (
  RecId INT AUTO_INCREMENT PRIMARY KEY,
  StaffId VARCHAR(50) NOT NULL,
  ScId INT NOT NULL,
  SeqNo INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Every action, under the name that MainServlet looks up. LogOut: 0 reads, 2 changes,
-- 1 calls that carry a password (logged without their parameters).
INSERT INTO bs_b_servlet (ServletName, OperateName, Package, ServletClass, LogOut) VALUES
('adduser.do','添加用户','user','org.selvovel.framework.actions.user.AddUser','1'),
('clearpassword.do','清除密码','user','org.selvovel.framework.actions.user.ClearPassword','1'),
('deleteuser.do','删除用户','user','org.selvovel.framework.actions.user.DeleteUser','2'),
('getlogininfo.do','读取登录信息','user','org.selvovel.framework.actions.user.GetLoginInfo','0'),
('getsubuser.do','读取用户组','user','org.selvovel.framework.actions.user.GetSubUser','0'),
('getuserinfo.do','读取用户信息','user','org.selvovel.framework.actions.user.GetUserInfo','0'),
('getuserlist.do','读取用户列表','user','org.selvovel.framework.actions.user.GetUserList','0'),
('login.do','登录','user','org.selvovel.framework.actions.user.SystemLogin','1'),
('logout.do','退出','user','org.selvovel.framework.actions.user.SystemLogout','2'),
('updatepassword.do','修改密码','user','org.selvovel.framework.actions.user.UpdatePassword','1'),
('updateuser.do','修改用户','user','org.selvovel.framework.actions.user.UpdateUser','2'),
('addrole.do','添加角色','role','org.selvovel.framework.actions.role.AddRole','2'),
('deleterole.do','删除角色','role','org.selvovel.framework.actions.role.DeleteRole','2'),
('getallroles.do','读取全部角色','role','org.selvovel.framework.actions.role.GetAllRoles','0'),
('getroleinfo.do','读取角色信息','role','org.selvovel.framework.actions.role.GetRoleInfo','0'),
('getrolelist.do','读取角色列表','role','org.selvovel.framework.actions.role.GetRoleList','0'),
('updaterole.do','修改角色','role','org.selvovel.framework.actions.role.UpdateRole','2'),
('adduserrole.do','添加用户角色','userrole','org.selvovel.framework.actions.userrole.AddUserRole','2'),
('deleteuserrole.do','删除用户角色','userrole','org.selvovel.framework.actions.userrole.DeleteUserRole','2'),
('getroleusers.do','读取角色用户','userrole','org.selvovel.framework.actions.userrole.GetRoleUsers','0'),
('getuserroles.do','读取用户角色','userrole','org.selvovel.framework.actions.userrole.GetUserRoles','0'),
('addmenu.do','添加菜单','menu','org.selvovel.framework.actions.menu.AddMenu','2'),
('deletemenu.do','删除菜单','menu','org.selvovel.framework.actions.menu.DeleteMenu','2'),
('downmenu.do','菜单下移','menu','org.selvovel.framework.actions.menu.DownMenu','2'),
('getmenuinfo.do','读取菜单信息','menu','org.selvovel.framework.actions.menu.GetMenuInfo','0'),
('getsubmenulist.do','读取子菜单','menu','org.selvovel.framework.actions.menu.GetSubMenuList','0'),
('upmenu.do','菜单上移','menu','org.selvovel.framework.actions.menu.UpMenu','2'),
('updatemenu.do','修改菜单','menu','org.selvovel.framework.actions.menu.UpdateMenu','2'),
('addservlet.do','添加Servlet','servlet','org.selvovel.framework.actions.servlet.AddServlet','2'),
('deleteservlet.do','删除Servlet','servlet','org.selvovel.framework.actions.servlet.DeleteServlet','2'),
('getservletinfo.do','读取Servlet信息','servlet','org.selvovel.framework.actions.servlet.GetServletInfo','0'),
('getsubservlet.do','读取Servlet列表','servlet','org.selvovel.framework.actions.servlet.GetSubServlet','0'),
('updateservlet.do','修改Servlet','servlet','org.selvovel.framework.actions.servlet.UpdateServlet','2'),
('addmenuservlet.do','添加菜单操作','menuservlet','org.selvovel.framework.actions.menuservlet.AddMenuServlet','2'),
('deletemenuservlet.do','删除菜单操作','menuservlet','org.selvovel.framework.actions.menuservlet.DeleteMenuServlet','2'),
('getmenuservlets.do','读取菜单操作','menuservlet','org.selvovel.framework.actions.menuservlet.GetMenuServlets','0'),
('addmenuacc.do','添加菜单权限','access','org.selvovel.framework.actions.access.AddMenuAcc','2'),
('addservletacc.do','添加操作权限','access','org.selvovel.framework.actions.access.AddServletAcc','2'),
('deletemenuacc.do','删除菜单权限','access','org.selvovel.framework.actions.access.DeleteMenuAcc','2'),
('deleteservletacc.do','删除操作权限','access','org.selvovel.framework.actions.access.DeleteServletAcc','2'),
('getaccservlet.do','读取操作权限','access','org.selvovel.framework.actions.access.GetAccServlet','0'),
('getaccsubmenu.do','读取菜单权限','access','org.selvovel.framework.actions.access.GetAccSubMenu','0'),
('getusersubmenu.do','读取用户菜单','access','org.selvovel.framework.actions.access.GetUserSubMenu','0'),
('addusersc.do','添加快捷方式','shortcut','org.selvovel.framework.actions.shortcut.AddUserSc','2'),
('deleteusersc.do','删除快捷方式','shortcut','org.selvovel.framework.actions.shortcut.DeleteUserSc','2'),
('downusersc.do','快捷方式下移','shortcut','org.selvovel.framework.actions.shortcut.DownUserSc','2'),
('getallsc.do','读取全部快捷方式','shortcut','org.selvovel.framework.actions.shortcut.GetAllSc','0'),
('getusersc.do','读取用户快捷方式','shortcut','org.selvovel.framework.actions.shortcut.GetUserSc','0'),
('upusersc.do','快捷方式上移','shortcut','org.selvovel.framework.actions.shortcut.UpUserSc','2'),
('getactionloginfo.do','读取日志信息','actionlog','org.selvovel.framework.actions.actionlog.GetActionLogInfo','0'),
('getactionloglist.do','读取日志列表','actionlog','org.selvovel.framework.actions.actionlog.GetActionLogList','0');

-- Names that pass FilterServlet without login, and handlers that every logged-in user may call.
INSERT INTO bs_c_filter (FilterType, FilterContent) VALUES
('login', 'login.jsp'), ('login', 'timeout.jsp'), ('login', 'login.do'),
('access', 'getlogininfo.do'), ('access', 'logout.do'), ('access', 'updatepassword.do'),
('access', 'getusersubmenu.do'), ('access', 'addusersc.do'), ('access', 'deleteusersc.do'),
('access', 'downusersc.do'), ('access', 'getallsc.do'), ('access', 'getusersc.do'),
('access', 'upusersc.do');

-- The system menus; '00' is the root.
INSERT INTO bs_b_menu (MenuId, ParentId, SeqNo, MenuName, HaveSubMenu, ImageName, LinkPage, MenuDesc) VALUES
(1, '00', 1, '系统管理', '1', 'system.gif', '', '系统管理'),
(2, '1', 1, '用户管理', '0', 'user.gif', 'system/user.jsp', '用户及其角色'),
(3, '1', 2, '角色管理', '0', 'role.gif', 'system/role.jsp', '角色'),
(4, '1', 3, '菜单管理', '0', 'menu.gif', 'system/menu.jsp', '菜单及其操作'),
(5, '1', 4, 'Servlet管理', '0', 'servlet.gif', 'system/servlet.jsp', 'Servlet登记'),
(6, '1', 5, '权限管理', '0', 'access.gif', 'system/access.jsp', '菜单及操作权限'),
(7, '1', 6, '日志查询', '0', 'log.gif', 'system/log.jsp', '操作日志');

INSERT INTO bs_r_menuservlet (MenuId, ServletId)
SELECT CASE Package WHEN 'user' THEN 2 WHEN 'userrole' THEN 2 WHEN 'role' THEN 3 WHEN 'menu' THEN 4
  WHEN 'menuservlet' THEN 4 WHEN 'servlet' THEN 5 WHEN 'access' THEN 6 ELSE 7 END, ServletId
FROM bs_b_servlet
WHERE Package IN ('user', 'userrole', 'role', 'menu', 'menuservlet', 'servlet', 'access', 'actionlog')
  AND ServletName NOT IN (SELECT FilterContent FROM bs_c_filter);

-- The administrator role holds every menu and every handler; the admin user (password admin) holds it.
INSERT INTO bs_b_role (RoleName, RoleDesc) VALUES ('sysadmin', '系统管理员');
INSERT INTO bs_b_user (UserName, NickName, LoginPassword, GroupName, UserStatus, AddUser, RegTime, ActionTime) VALUES
('admin', '管理员', '21232f297a57a5a743894a0e4a801fc3', 'system', '0', 'admin', '2026-01-01 00:00:00', '2026-01-01 00:00:00');
INSERT INTO bs_r_userrole (UserName, RoleName) VALUES ('admin', 'sysadmin');
INSERT INTO bs_r_menuaccess (Operator, OperatorType, MenuId) SELECT 'sysadmin', '1', MenuId FROM bs_b_menu;
INSERT INTO bs_r_servletaccess (Operator, OperatorType, ServletId, MenuId)
SELECT 'sysadmin', '1', ServletId, MenuId FROM bs_r_menuservlet;

INSERT INTO bs_c_shortcut (ScName, IconName, LinkPage, MenuId) VALUES
('用户管理', 'user.gif', 'system/user.jsp', 2),
('角色管理', 'role.gif', 'system/role.jsp', 3),
('菜单管理', 'menu.gif', 'system/menu.jsp', 4),
('日志查询', 'log.gif', 'system/log.jsp', 7);
